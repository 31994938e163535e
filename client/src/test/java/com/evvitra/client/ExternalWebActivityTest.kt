/*
 * Starts ExternalWebActivity with built intents and checks where it sends the link. Blank or
 * invalid links close it with a toast; an installed com.android.chrome package gets a custom tab
 * with the status-bar toolbar colour and a close icon; otherwise a plain view intent goes to any
 * app, or a toast says no browser exists. Every path ends with the activity finishing.
 */
package com.evvitra.client

import android.content.Intent
import android.content.pm.PackageInfo
import androidx.browser.customtabs.CustomTabsIntent
import com.evvitra.client.ui.ExternalWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ExternalWebActivityTest {
  private val app = RuntimeEnvironment.getApplication()

  private fun open(url: String) =
    Robolectric.buildActivity(ExternalWebActivity::class.java, ExternalWebActivity.createIntent(app, url)).setup().get()

  @Test
  fun blankOrInvalidLinkCloses() {
    assertTrue(open("").isFinishing)
    assertTrue(open("nowhere").isFinishing)
    // Only the last toast is read, so this checks the message for the invalid link; the leading
    // space is part of the expected text.
    assertEquals(" This is not a valid link", ShadowToast.getTextOfLatestToast())
  }

  @Test
  fun chromeOpensACustomTab() {
    // Having this package installed in the shadow package manager is what leads the activity to
    // the custom tab.
    shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.chrome" })
    val activity = open("https://www.winners.example/winners/")
    val tab = shadowOf(activity).nextStartedActivity
    assertEquals("com.android.chrome", tab.`package`)
    assertEquals("https://www.winners.example/winners/", tab.dataString)
    assertEquals(app.getColor(R.color.status_bar_color), tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0))
    assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_CLOSE_BUTTON_ICON))
    assertTrue(activity.isFinishing)
  }

  @Test
  fun withoutChromeAnyViewerElseTheNoBrowserToast() {
    val activity = open("https://www.winners.example/winners/")
    val view = shadowOf(activity).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, view.action)
    // No package is set on the fallback, so any app that views links may take it.
    assertEquals(null, view.`package`)
    assertTrue(activity.isFinishing)

    // With activity checking on, starting an intent that no activity resolves fails as on a device
    // without a browser; the test expects the toast, not a crash.
    shadowOf(app).checkActivities(true)
    assertTrue(open("https://www.winners.example/winners/").isFinishing)
    assertEquals(" You don't have any browser to open web page", ShadowToast.getTextOfLatestToast())
  }
}
