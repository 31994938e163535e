/*
 * Opens PIN-reset pages through deep links and checks the channel sheet and the current-PIN
 * dialog. Each open() clears the stored session, relaunches main and waits until a login method is
 * known, so every sheet starts from fresh state. A second MainActivity then handles the link, and
 * the dialog is read from the nav host's child fragments. Tests chain several opens, and each
 * later open sees changes made before it, such as remote config or a new token.
 */
package com.eldarel.wallet

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import androidx.core.content.edit
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import com.eldarel.wallet.ui.activities.MainActivity
import com.eldarel.wallet.ui.pin.fragment.PinResetMethodBottomSheet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import prefs.PreferenceKey
import pin.PinFragment
import pin.PinInfoDialog

/** The PIN-reset method sheet and the current-PIN dialog, opened as pages of the app's links. */
@RunWith(RobolectricTestRunner::class)
class PinResetTest : WalletTest() {
  /**
   * Reassigned on every open(). The PIN test uses it to reach the keyboard service and the
   * activity's own fragment manager.
   */
  private lateinit var main: MainActivity

  /** The page's dialog, once the profile has stored the signed-in user's session. */
  private fun <T : DialogFragment> open(page: String): T {
    // commit = true writes synchronously, so the session is gone before the relaunch starts.
    app.sharedPref.edit(commit = true) { remove(PreferenceKey.UserSession.toString()) }
    launchMain()
    waitUntil { app.loginMethod() != null }
    val intent = Intent(app, MainActivity::class.java).setData(Uri.parse("Wallet://app.example/$page"))
    main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    val host = main.supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment
    // Waits for any dialog fragment, then returns the last fragment. Because of erasure, a wrong
    // type argument fails at the caller, not here.
    waitUntil { host.childFragmentManager.fragments.any { it is DialogFragment } }
    @Suppress("UNCHECKED_CAST")
    return host.childFragmentManager.fragments.last() as T
  }

  /**
   * True once the latest dialog carries the standard message view; this is the tests' signal that
   * an alert has appeared.
   */
  private fun messageShown() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message) != null

  private fun DialogFragment.button(id: Int) = requireView().requireViewById<Button>(id)

  /** Which of WhatsApp, SMS and e-mail the sheet shows. */
  private fun DialogFragment.channels() = listOf(R.id.bWhatsapp, R.id.bSms, R.id.bEmail).map { button(it).visibility == View.VISIBLE }

  @Test
  fun theChannelsFollowTheSignInAndRemoteConfig() {
    val phone = open<PinResetMethodBottomSheet>("pin-reset")
    assertEquals(listOf(true, true, false), phone.channels())

    // This config turns one channel off and is set before the next open, so only the second sheet
    // reflects it.
    remoteConfig("app_config", """{"otpWhatsapp":false,"otpSms":true}""")
    val noWhatsapp = open<PinResetMethodBottomSheet>("pin-reset")
    assertEquals(listOf(false, true, false), noWhatsapp.channels())

    // After the token is switched to a newly signed-up e-mail account, only the third channel
    // shows.
    app.updateToken(backend.signUp("Sari", "sari@mail.example", null, PIN))
    val email = open<PinResetMethodBottomSheet>("pin-reset")
    assertEquals(listOf(false, false, true), email.channels())
  }

  @Test
  fun aCodeIsSentThenTheBackendAsksToWait() {
    val sheet = open<PinResetMethodBottomSheet>("pin-reset")
    sheet.button(R.id.bWhatsapp).performClick()
    // while the loader shows (unless the answer came at once) no button takes a second tap
    assertEquals(sheet.loader.isShowing, !sheet.button(R.id.bSms).isEnabled)
    // The button is enabled again once the request has finished. The loader was shown at some
    // point but is no longer showing.
    waitUntil { sheet.button(R.id.bSms).isEnabled }
    assertTrue(sheet.loader in ShadowDialog.getShownDialogs())
    assertFalse(sheet.loader.isShowing)
    // The backend now holds a six-character reset code for the account.
    assertEquals(6, backend.account(token)!!.resetCode!!.length)
    val events = ShadowLog.getLogsForTag("Analytics").map { it.msg }
    assertTrue(events.containsAll(listOf("request_otp_whatsapp", "click_send_otp_method {method=whatsapp}")))
    // Sent leads to OTP submit, which is not in this build: the sheet stays
    assertTrue(sheet.isAdded)

    // A second request on another channel gets a wait message. The backend still counts one
    // request, so the repeat was refused rather than recorded.
    sheet.button(R.id.bSms).performClick()
    waitUntil { messageShown() }
    assertEquals("Info", latestDialog().requireViewById<TextView>(R.id.alertTitle).text)
    assertTrue(latestDialogMessage().startsWith("Please wait"))
    assertEquals(1, backend.account(token)!!.resetRequests.size)
  }

  @Test
  fun anErrorClosesTheSheetThenShows() {
    val sheet = open<PinResetMethodBottomSheet>("pin-reset")
    // The session ends after the sheet has opened, so the tap fails. The sheet is removed first,
    // and the error then shows in its own dialog.
    app.updateToken("ended")
    sheet.button(R.id.bSms).performClick()
    waitUntil { !sheet.isAdded && messageShown() }
    assertEquals("Your session has ended, please sign in again", latestDialogMessage())
  }

  @Test
  fun pinDialogShowsThePinAndItsInfoButtonOpensTheInfo() {
    // Without the ARG_CURRENT_PIN query argument, the dialog shows a dash.
    assertEquals("-", open<PinFragment>("current-pin").requireView().requireViewById<TextView>(R.id.pinText).text.toString())

    val pin = open<PinFragment>("current-pin?ARG_CURRENT_PIN=482913")
    val text = pin.requireView().requireViewById<TextView>(R.id.pinText)
    assertEquals("482913", text.text.toString())
    val keyboard = main.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // The keyboard is raised first so the test can check that tapping info hides it.
    keyboard.showSoftInput(text, 0)
    pin.button(R.id.infoButton).performClick()
    waitUntil { !pin.isAdded }
    assertFalse(shadowOf(keyboard).isSoftInputVisible)
    // The info dialog is hosted by the activity's own fragment manager, not the nav host's, and
    // exactly one must exist.
    val info = main.supportFragmentManager.fragments.filterIsInstance<PinInfoDialog>().single()
    assertTrue(info.requireDialog().isShowing)
    info.button(R.id.closeButton).performClick()
    waitUntil { !info.isAdded }
  }
}
