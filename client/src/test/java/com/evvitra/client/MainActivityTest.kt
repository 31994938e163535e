/*
 * Drives MainActivity under Robolectric and checks its launcher entry, its four-page pager with a
 * matching tab indicator, its day-hour-minute countdown to END_DATE, and where each button sends
 * the user. END_DATE is a shared mutable Calendar, so a test may move it, and the After method
 * puts the saved time back before the next test. launch waits for the countdown's first text so a
 * test never reads the screen before the first tick.
 */
package com.evvitra.client

import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.evvitra.client.ui.MainActivity
import com.evvitra.client.ui.web.WebViewActivity
import com.google.android.material.tabs.TabLayout
import java.util.Calendar
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  /**
   * Read when the test instance is built, before the test can change END_DATE.
   */
  private val savedEnd = MainActivity.END_DATE.timeInMillis

  @After
  fun restoreEndDate() {
    MainActivity.END_DATE.timeInMillis = savedEnd
  }

  private fun launch(): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // the countdown ticks each second of real time
    val day = activity.requireViewById<TextView>(R.id.tvDay)
    // Up to 30 rounds of 100 ms, about three seconds, because the first tick needs real time to
    // pass; an empty day text means no tick has come yet.
    for (i in 0 until 30) {
      ShadowLooper.idleMainLooper()
      if (day.text.isNotEmpty()) break
      Thread.sleep(100)
    }
    return activity
  }

  @Test
  fun startsAtTheLauncherWithTheApp() {
    val app = RuntimeEnvironment.getApplication()
    assertTrue(app is App)
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    assertEquals(MainActivity::class.java.name, launch.component!!.className)
  }

  @Test
  fun homeShowsFourPagesWithIndicatorAndEndedCountdown() {
    val activity = launch()
    val pager = activity.requireViewById<ViewPager2>(R.id.viewPager)
    assertEquals(4, pager.adapter!!.itemCount)
    assertEquals(4, activity.requireViewById<TabLayout>(R.id.tabIndicator).tabCount)
    // The fourth page is expected to report view type 2.
    assertEquals(2, pager.adapter!!.getItemViewType(3))
    // END_DATE has passed: the countdown shows zeros
    listOf(R.id.tvDay, R.id.tvHour, R.id.tvMinute).forEach {
      assertEquals("00", activity.requireViewById<TextView>(it).text.toString())
    }
  }

  @Test
  fun countdownRunsToTheEndDate() {
    // Two days, three hours, ten minutes and 30 s ahead; the spare 30 s keeps the minutes at 10
    // while the test runs, since partial minutes are dropped.
    MainActivity.END_DATE.timeInMillis = System.currentTimeMillis() +
      TimeUnit.DAYS.toMillis(2) + TimeUnit.HOURS.toMillis(3) + TimeUnit.MINUTES.toMillis(10) + 30_000
    val activity = launch()
    // Each field is expected zero-padded to two digits.
    assertEquals("02", activity.requireViewById<TextView>(R.id.tvDay).text.toString())
    assertEquals("03", activity.requireViewById<TextView>(R.id.tvHour).text.toString())
    assertEquals("10", activity.requireViewById<TextView>(R.id.tvMinute).text.toString())
  }

  @Test
  fun countdownEndsAtEightOClockSharp() {
    // clear() zeroes the seconds and milliseconds, so END_DATE must fall exactly on the minute.
    val end = Calendar.getInstance().apply { clear(); set(2024, Calendar.JANUARY, 8, 8, 0) }
    assertEquals(end.timeInMillis, MainActivity.END_DATE.timeInMillis)
  }

  @Test
  fun openGamesOpensTheWebPageWithoutAppBar() {
    val activity = launch()
    activity.requireViewById<Button>(R.id.bOpenGames).performClick()
    val next = shadowOf(activity).nextStartedActivity
    assertEquals(WebViewActivity::class.java.name, next.component!!.className)
    assertEquals("https://games.dev.example/mini-games/dummy", next.dataString)
    // The default here is true, so the check passes only if the activity sets the extra to false.
    assertFalse(next.getBooleanExtra(WebViewActivity.ARG_SHOW_APPBAR, true))
  }

  @Test
  fun contactPageCallsWhatsAppAndWebsite() {
    val activity = launch()
    activity.requireViewById<Button>(R.id.btCall).performClick()
    val dial = shadowOf(activity.application).nextStartedActivity
    assertEquals(Intent.ACTION_DIAL, dial.action)
    assertEquals("tel:080000000001", dial.dataString)

    activity.requireViewById<Button>(R.id.btWhatsApp).performClick()
    // No app resolves the WhatsApp intent yet, so the test expects a toast instead of a start.
    assertEquals("Oops! Your WhatsApp is Missing", ShadowToast.getTextOfLatestToast())

    val whatsApp = Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=080000000002"))
      .setPackage("com.whatsapp")
    // Registering a resolver for exactly this intent, package included, is what lets the second
    // click start it.
    shadowOf(activity.packageManager).addResolveInfoForIntent(whatsApp, android.content.pm.ResolveInfo().apply {
      activityInfo = android.content.pm.ActivityInfo().apply { packageName = "com.whatsapp"; name = "Send" }
    })
    activity.requireViewById<Button>(R.id.btWhatsApp).performClick()
    val sent = shadowOf(activity.application).nextStartedActivity
    assertEquals("com.whatsapp", sent.`package`)
    assertEquals("https://api.whatsapp.com/send?phone=080000000002", sent.dataString)

    // The website is expected to open in the app's own WebViewActivity, not in an outside browser.
    activity.requireViewById<Button>(R.id.btWebsite).performClick()
    val web = shadowOf(activity.application).nextStartedActivity
    assertEquals(WebViewActivity::class.java.name, web.component!!.className)
    assertEquals("https://www.promo-site.example/winners/", web.dataString)
  }
}
