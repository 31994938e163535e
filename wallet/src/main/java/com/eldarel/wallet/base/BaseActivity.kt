/*
 * Makes every wallet activity build its view models through ViewModelFactory, and lets any of them
 * restart the app.
 */
package com.eldarel.wallet.base

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.ui.splash.SplashActivity

open class BaseActivity : AppCompatActivity() {
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ViewModelFactory(application as TadaApp)

    /** Starts the app again from its splash screen, in a new task. */
    fun restartFlow() {
        // CLEAR_TASK together with NEW_TASK removes every activity of the current task, so back
        // cannot return to the old screens.
        startActivity(
            Intent(this, SplashActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK),
        )
        finish()
    }
}
