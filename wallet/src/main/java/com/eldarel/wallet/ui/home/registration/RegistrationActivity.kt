/*
 * Hosts RegistrationFormFragment full screen, adding it once.
 */
package com.eldarel.wallet.ui.home.registration

import android.os.Bundle
import com.eldarel.wallet.base.BaseActivity

/**
 * The host of a card's registration form (link page registration?cardId=<card>); its extras make the form's
 * view model.
 */
class RegistrationActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on first creation; after a recreation the FragmentManager restores the form
        // fragment itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, RegistrationFormFragment()).commit()
        }
    }
}
