/*
 * Shows MembershipDetailFragment full screen and hands it the launching intent's extras, which may
 * be null, as its arguments.
 */
package com.eldarel.wallet.ui.activities

import android.os.Bundle
import com.eldarel.wallet.base.BaseActivity
import com.eldarel.wallet.ui.membership.detail.MembershipDetailFragment

/** The host of an open-membership program (link page open-membership/<id>); its extras are the screen's arguments. */
class OpenMembershipActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on first creation. After a recreation the FragmentManager restores the
        // fragment with its arguments, and replacing it again would discard its state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, MembershipDetailFragment().apply { arguments = intent.extras })
                .commit()
        }
    }
}
