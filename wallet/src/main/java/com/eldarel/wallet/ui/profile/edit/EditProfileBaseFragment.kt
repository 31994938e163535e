package com.eldarel.wallet.ui.profile.edit

import androidx.annotation.LayoutRes
import com.eldarel.wallet.base.BaseActivity2

/** The edit-profile screen's base: its layout and loader. */
open class EditProfileBaseFragment(@LayoutRes layoutId: Int) : BaseActivity2(layoutId)
