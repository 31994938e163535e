/*
 * Opens MainActivity at once and finishes. The launch link is passed on only when DeepLinkResolver
 * resolves it; an unknown link shows a toast, and the main screen opens without it.
 */
package com.eldarel.wallet.ui.splash

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import app.core.DeepLinkResolver
import com.eldarel.wallet.R
import com.eldarel.wallet.base.BaseActivity
import com.eldarel.wallet.ui.activities.MainActivity

/**
 * The launcher: starts the main screen, handing on the link it was opened with when the app knows it.
 */
class SplashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val main = Intent(this, MainActivity::class.java)
        intent.data?.let { link ->
            if (DeepLinkResolver.resolve(this, link.toString()) != null) {
                main.data = link
            } else {
                Toast.makeText(this, getString(R.string.invalid_deeplink), Toast.LENGTH_LONG).show()
            }
        }
        startActivity(main)
        // Finishing right after the start takes the splash off the back stack, so back from the
        // main screen does not return here.
        finish()
    }
}
