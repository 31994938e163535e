/*
 * Drives the profile rows of the screen that launchMain returns under Robolectric. Each test seeds
 * remote config, a stored biometric PIN or the biometric shadow, then clicks a row and checks the
 * result through the next started intent, the latest toast or dialog, log lines, or the stored
 * user and token. PIN screen results are fed back by hand with receiveResult, so a test must first
 * take the intent from nextStartedActivityForResult. Started intents leave Robolectric's queue one
 * at a time, so they must be read in the order of the clicks.
 */
package com.eldarel.wallet

import android.app.Activity
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.view.View
import android.widget.TextView
import com.eldarel.wallet.common.widget.NavigationTextView
import com.eldarel.wallet.model.PhoneNumber
import com.eldarel.wallet.ui.pin.PinActivity
import com.eldarel.wallet.ui.splash.SplashActivity
import com.google.android.material.switchmaterial.SwitchMaterial
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import prefs.PreferenceKey

@RunWith(RobolectricTestRunner::class)
class ProfileTest : WalletTest() {
  /**
   * PIN records are saved and looked up under this number, so the switch tests only see them if it
   * matches the number the launched screen uses.
   */
  private val phone = PhoneNumber.parse("081234567890")

  /**
   * requireViewById throws when the id is absent, so a removed row fails the test instead of
   * yielding null.
   */
  private fun Activity.row(id: Int) = requireViewById<View>(id)

  @Test
  fun contactRowsFollowTheAppConfig() {
    // The config gives WhatsApp its own label and an email address but no call entry, so the call
    // row hides and the WhatsApp title gains the chat-only suffix.
    remoteConfig("app_config", """{"contact":{"whatsapp":{"label":"Chat","value":"628111"},"email":{"value":"help@wallet.example"}}}""")
    val activity = launchMain()
    val whatsapp = activity.requireViewById<NavigationTextView>(R.id.ntvContactWhatsapp)
    assertEquals("Chat (chat only)", whatsapp.requireViewById<TextView>(R.id.title).text.toString())
    assertEquals(View.GONE, activity.row(R.id.ntvContactCall).visibility)
    assertEquals(View.VISIBLE, activity.row(R.id.ntvContactEmail).visibility)

    // No chat app is started here; the click ends in the missing-app toast.
    whatsapp.performClick()
    assertEquals("Oops! Your WhatsApp is Missing", ShadowToast.getTextOfLatestToast())
    activity.row(R.id.ntvContactEmail).performClick()
    // The email row starts a SENDTO intent whose recipient array holds exactly the configured
    // address.
    val mail = shadowOf(activity).nextStartedActivity
    assertEquals(Intent.ACTION_SENDTO, mail.action)
    assertEquals("help@wallet.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
  }

  @Test
  fun withoutConfigNoContactAndTheDeveloperRowsStayHidden() {
    // No remote config is set, so the whole contact block is gone, and none of the developer rows
    // or the help centre show.
    val activity = launchMain()
    assertEquals(View.GONE, activity.row(R.id.llContactUs).visibility)
    listOf(R.id.bErrorTest, R.id.bDeeplinkTest, R.id.btnDevMode, R.id.btnRemoveSessionOnboarding, R.id.ntvHelpCenter)
      .forEach { assertEquals(View.GONE, activity.row(it).visibility) }
    assertEquals("v4.6.1", activity.requireViewById<TextView>(R.id.tvVersion).text.toString())
  }

  @Test
  fun biometricSwitchSetsUpThroughThePinScreenAndClearsThePin() {
    val activity = launchMain()
    val switch = activity.requireViewById<SwitchMaterial>(R.id.switchBiometric)
    assertEquals(View.VISIBLE, switch.visibility)
    assertFalse(switch.isChecked)

    switch.performClick()
    // The switch does not flip on its own; it starts the PIN screen for a result and waits for it.
    val pin = shadowOf(activity).nextStartedActivityForResult
    assertEquals(PinActivity::class.java.name, pin.intent.component!!.className)
    // the PIN screen keeps the PIN; the switch keeps its result
    app.biometricPrefs.savePin(phone, null, PIN)
    shadowOf(activity).receiveResult(pin.intent, Activity.RESULT_OK, null)
    assertTrue(switch.isChecked)

    switch.performClick()
    assertFalse(app.biometricPrefs.hasPin(phone, null))
  }

  @Test
  fun storedBiometricShowsOnAndACancelledSetUpTurnsItOff() {
    app.biometricPrefs.savePin(phone, null, PIN)
    val activity = launchMain()
    val switch = activity.requireViewById<SwitchMaterial>(R.id.switchBiometric)
    // The stored PIN is read after launch, so the switch turns on later rather than at once.
    waitUntil { switch.isChecked }
    // The first click turns the switch off; the second asks for set-up again, which starts a fresh
    // PIN screen that is then cancelled.
    switch.performClick()
    switch.performClick()
    val pin = shadowOf(activity).nextStartedActivityForResult
    shadowOf(activity).receiveResult(pin.intent, Activity.RESULT_CANCELED, null)
    assertFalse(switch.isChecked)
  }

  @Test
  fun withoutBiometricHardwareTheSwitchIsHidden() {
    // The shadow reporting that authentication is impossible is enough to hide the switch.
    Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
    val activity = launchMain()
    assertEquals(View.GONE, activity.row(R.id.switchBiometric).visibility)
  }

  @Test
  fun changeNumberVerifiesThePinThenCongratulates() {
    val activity = launchMain()
    activity.row(R.id.btChangeNumber).performClick()
    val pin = shadowOf(activity).nextStartedActivityForResult
    assertEquals(PinActivity::class.java.name, pin.intent.component!!.className)
    // An OK result from the PIN screen leads to a dialog carrying the PIN-updated string.
    shadowOf(activity).receiveResult(pin.intent, Activity.RESULT_OK, null)
    waitUntil { latestDialogOrNull() != null }
    assertEquals(app.getString(R.string.pin_updated_success), latestDialogMessage())
  }

  @Test
  fun pagesOpenTheirAddressesAndLiveChatTheChat() {
    remoteConfig("app_config", """{"termsUrl":"https://wallet.example/terms"}""")
    val activity = launchMain()
    activity.row(R.id.btTerms).performClick()
    assertEquals("https://wallet.example/terms", chosenUrl(activity))
    activity.row(R.id.btPrivacy).performClick()
    // no privacy address in the config: the first fallback
    assertEquals("https://www.partner.example/kebijakan-privasi/index.html", chosenUrl(activity))
    // Live chat writes exactly one line under its log tag, the live welcome message.
    activity.row(R.id.btLiveChat).performClick()
    assertEquals("welcome message LIVE", ShadowLog.getLogsForTag("Instabug").single().msg)
  }

  @Test
  fun clearSessionDropsTheUserAndRestartsAtTheSplash() {
    val activity = launchMain()
    activity.row(R.id.btClearSession).performClick()
    // The logout runs asynchronously, so the test waits for finishing before it reads the restart,
    // which must carry FLAG_ACTIVITY_NEW_TASK among any other flags.
    waitUntil { activity.isFinishing }
    val restart = shadowOf(activity).nextStartedActivity
    assertEquals(SplashActivity::class.java.name, restart.component!!.className)
    assertTrue(restart.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    // Both the stored user and the saved token are gone, and the logout event carries the user id.
    assertNull(runBlocking { app.userRepo.getCurrentUser() })
    assertNull(app.sharedPref.getString(PreferenceKey.TokenJWT.toString(), null))
    assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg.startsWith("logout") && "user_id" in it.msg })
  }

  /**
   * Pages open through a chooser, so the address is the data of the intent wrapped under
   * EXTRA_INTENT; a missing one fails on the !!.
   */
  private fun chosenUrl(activity: Activity): String {
    val chooser = shadowOf(activity).nextStartedActivity
    assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    @Suppress("DEPRECATION")
    return (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.dataString!!
  }

  /**
   * Returns null until a dialog has been shown, which lets waitUntil poll for the first one.
   */
  private fun latestDialogOrNull() = org.robolectric.shadows.ShadowDialog.getLatestDialog()
}
