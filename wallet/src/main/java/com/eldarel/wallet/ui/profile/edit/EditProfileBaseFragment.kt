package com.eldarel.wallet.ui.profile.edit

import androidx.annotation.LayoutRes
import com.eldarel.wallet.base.BaseNavFragment

/** The edit-profile screen's base: its layout and loader. */
open class EditProfileBaseFragment(@LayoutRes layoutId: Int) : BaseNavFragment(layoutId)
