/*
 * Opens WebViewActivity with a URL and an app-bar flag and checks what it does: blank or invalid
 * URLs close it with a toast, a valid one loads with JavaScript and DOM storage on and file access
 * off, the done button steps back through history before closing, and its WebViewClient hands
 * WhatsApp and non-web schemes to other apps while keeping web links.
 */
package com.evvitra.client

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.Button
import com.evvitra.client.ui.web.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
  private fun open(url: String, showAppBar: Boolean = true) = Robolectric.buildActivity(
    WebViewActivity::class.java,
    WebViewActivity.createIntent(RuntimeEnvironment.getApplication(), url, showAppBar),
  ).setup().get()

  @Test
  fun blankOrInvalidUrlClosesTheScreen() {
    // A blank URL must close the screen too; only the invalid URL's toast is checked, as
    // getTextOfLatestToast reads the last one shown.
    assertTrue(open(" ").isFinishing)
    val invalid = open("not a link")
    assertTrue(invalid.isFinishing)
    assertEquals(" This is not a valid link", ShadowToast.getTextOfLatestToast())
  }

  @Test
  fun loadsTheUrlWithItsSettingsAndAppBar() {
    val activity = open("https://www.promo-site.example/winners/")
    val webView = activity.requireViewById<WebView>(R.id.webView)
    assertEquals("https://www.promo-site.example/winners/", shadowOf(webView).lastLoadedUrl)
    assertTrue(webView.settings.javaScriptEnabled)
    assertTrue(webView.settings.domStorageEnabled)
    assertFalse(webView.settings.allowFileAccess)
    assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.appbar).visibility)
    // With the flag false the app bar is expected gone, taking no space, not merely invisible.
    assertEquals(View.GONE, open("https://games.dev.example/", false).requireViewById<View>(R.id.appbar).visibility)
  }

  @Test
  fun doneGoesBackInHistoryThenCloses() {
    val activity = open("https://www.promo-site.example/winners/")
    val webView = activity.requireViewById<WebView>(R.id.webView)
    // The shadow decides canGoBack, so both branches of the done button can be driven without real
    // navigation.
    shadowOf(webView).setCanGoBack(true)
    activity.requireViewById<Button>(R.id.bDone).performClick()
    // One goBack and no finish while history remains.
    assertEquals(1, shadowOf(webView).goBackInvocations)
    assertFalse(activity.isFinishing)
    shadowOf(webView).setCanGoBack(false)
    activity.requireViewById<Button>(R.id.bDone).performClick()
    assertTrue(activity.isFinishing)
  }

  @Test
  fun webClientHandsOnWhatsAppAndNonWebLinks() {
    val activity = open("https://www.promo-site.example/winners/")
    val webView = activity.requireViewById<WebView>(R.id.webView)
    val client = shadowOf(webView).webViewClient

    // A WhatsApp link with a phone number is taken over; with no app to receive it, a toast is
    // expected.
    assertTrue(client.shouldOverrideUrlLoading(webView, "whatsapp://send?phone=62811"))
    assertEquals("Oops! Your WhatsApp is Missing", ShadowToast.getTextOfLatestToast())

    assertTrue(client.shouldOverrideUrlLoading(webView, "tel:62811"))
    val dial = shadowOf(activity).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, dial.action)
    assertEquals("tel:62811", dial.dataString)
    // Non-web schemes go out as a browsable VIEW intent, which only activities that accept links
    // can receive.
    assertTrue(dial.hasCategory(Intent.CATEGORY_BROWSABLE))

    // a whatsapp link without a number is opened as any other non-web link
    assertTrue(client.shouldOverrideUrlLoading(webView, "whatsapp://send"))
    assertEquals("whatsapp://send", shadowOf(activity).nextStartedActivity.dataString)

    // Returning false lets the WebView load ordinary web links itself.
    assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.promo-site.example/faq"))
  }

  @Test
  fun whatsAppLinkOpensOnlyItsNumber() {
    val activity = open("https://www.promo-site.example/winners/")
    val webView = activity.requireViewById<WebView>(R.id.webView)
    // Registered for exactly this intent, so the activity reaches WhatsApp only if it builds the
    // intent with this URL and package.
    val whatsApp = Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=62811"))
      .setPackage("com.whatsapp")
    shadowOf(activity.packageManager).addResolveInfoForIntent(whatsApp, ResolveInfo().apply {
      activityInfo = ActivityInfo().apply { packageName = "com.whatsapp"; name = "Send" }
    })
    // The text parameter is dropped: only the phone number is carried into the send link.
    assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "whatsapp://send?phone=62811&text=Hi"))
    // The safe call turns a missing start into a plain assertion failure instead of a
    // NullPointerException.
    assertEquals("https://api.whatsapp.com/send?phone=62811", shadowOf(activity).nextStartedActivity?.dataString)
  }
}
