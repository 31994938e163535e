package com.eldarel.wallet.ui.home.detail.targetAchievement

import com.eldarel.wallet.base.BaseActivity

/** The base of the screens about one of the user's cards. */
open class BaseDetailActivity : BaseActivity()
