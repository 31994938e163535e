/*
 * Screen that sets no layout: it opens the URL carried in its intent data and then finishes at
 * once. createIntent stores the URL as the intent data, and onCreate reads it back. A valid URL
 * goes to a Chrome custom tab when Chrome is installed, or otherwise to any ACTION_VIEW handler. A
 * toast appears when the link is invalid or nothing can open it.
 */
package com.evvitra.client.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.webkit.URLUtil
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import com.evvitra.client.R
import com.evvitra.client.utils.isPackageInstalled

class ExternalWebActivity : AppCompatActivity() {
  companion object {
    fun createIntent(
      context: Context,
      url: String,
    ): Intent {
      return Intent(context, ExternalWebActivity::class.java)
        .apply {
          data = Uri.parse(url)
        }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // A missing or whitespace-only URL finishes quietly, with no toast.
    if (intent.dataString.isNullOrBlank()) {
      finish()
    } else if (URLUtil.isValidUrl(intent.dataString)) {
      if (isPackageInstalled("com.android.chrome")) {
        val customTabsIntent =
          CustomTabsIntent.Builder()
            .apply {
              setToolbarColor(resources.getColor(R.color.status_bar_color))
              setCloseButtonIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_24_chevron_left))
              setShowTitle(true)
            }
            .build()
        // Pinning the package makes the tab open in Chrome even when another browser is the
        // default; the install check above keeps this launch from failing for lack of Chrome.
        customTabsIntent.intent.setPackage("com.android.chrome")
        customTabsIntent.launchUrl(this, Uri.parse(intent.dataString))

        finish()
      } else {
        try {
          startActivity(
            Intent(Intent.ACTION_VIEW).apply {
              data = Uri.parse(intent.dataString)
            },
          )
        } catch (e: ActivityNotFoundException) {
          Toast
            .makeText(
              this,
              " You don't have any browser to open web page",
              Toast.LENGTH_LONG,
            )
            .show()
        }
        // This runs whether or not a handler was found, so the activity never stays on screen
        // after this branch.
        finish()
      }
    } else {
      Toast.makeText(this, " This is not a valid link", Toast.LENGTH_LONG).show()
      finish()
    }
  }
}
