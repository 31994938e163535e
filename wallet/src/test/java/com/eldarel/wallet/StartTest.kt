/*
 * Checks how the app starts for a signed-in user. The launcher entry opens the splash screen,
 * which finishes and hands over to the main screen, and links are passed on only when the splash
 * screen resolves them. The biometric tests cover the offer shown on the main screen: the PIN
 * saved at sign-in is checked, then either kept for the user's number or refused with a toast.
 */
package com.eldarel.wallet

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.eldarel.wallet.model.PhoneNumber
import com.eldarel.wallet.ui.activities.MainActivity
import com.eldarel.wallet.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartTest : WalletTest() {
  /**
   * Key under which biometric PINs are stored and queried; it is the number the signed-in user was
   * created with.
   */
  private val phone = PhoneNumber.parse("081234567890")

  @Test
  fun launcherStartsTheProfileOfTheSignedInUser() {
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    assertEquals(SplashActivity::class.java.name, launch.component!!.className)
    val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
    assertTrue(splash.isFinishing)
    // The splash screen finishes during setup, and its only visible effect is starting the main
    // screen.
    assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)

    val main = launchMain()
    assertEquals("Dewi Lestari", main.requireViewById<TextView>(R.id.tvName).text.toString())
    // The view named tvEmail is expected to show the phone number rather than the email the user
    // signed up with.
    assertEquals("081234567890", main.requireViewById<TextView>(R.id.tvEmail).text.toString())
    // after the profile, the push id goes to the backend
    waitUntil { backend.account(token)!!.pushId != null }
  }

  @Test
  fun splashHandsOnOnlyLinksItResolves() {
    val known = Intent(app, SplashActivity::class.java).setData(Uri.parse("Wallet://app.example/profile"))
    val splash = Robolectric.buildActivity(SplashActivity::class.java, known).setup().get()
    assertEquals("Wallet://app.example/profile", shadowOf(splash).nextStartedActivity.dataString)

    val unknown = Intent(app, SplashActivity::class.java).setData(Uri.parse("Wallet://app.example/nowhere"))
    val refused = Robolectric.buildActivity(SplashActivity::class.java, unknown).setup().get()
    // An unresolved link still starts an activity, only without the link data, and leaves a toast.
    assertNull(shadowOf(refused).nextStartedActivity.data)
    assertEquals("invalid deeplink or undefined", ShadowToast.getTextOfLatestToast())
  }

  @Test
  fun biometricIsOfferedOnceWithThePinOfTheSignIn() {
    // Must be saved before the main screen starts, because the offer dialog reads it; here it
    // equals the account PIN.
    app.biometricPrefs.saveInitializationPin(PIN)
    launchMain()
    waitUntil { latestDialogOrNull() != null }
    (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    waitUntil { app.biometricPrefs.hasPin(phone, null) }
    assertEquals(PIN, app.biometricPrefs.getPin(phone, null))
    // Accepting the offer moves the PIN over: it is stored for the number and the initialization
    // PIN is cleared, so the offer is not made a second time.
    waitUntil { app.biometricPrefs.getInitializationPin() == null }
    assertFalse(app.biometricPrefs.shouldPromptBiometric(phone, null))
  }

  @Test
  fun aWrongSignInPinIsNotKeptForBiometric() {
    // Differs from the account PIN, so the check made when the offer is accepted fails.
    app.biometricPrefs.saveInitializationPin("000000")
    launchMain()
    waitUntil { latestDialogOrNull() != null }
    (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.biometric_pin_invalid) }
    assertFalse(app.biometricPrefs.hasPin(phone, null))
  }

  private fun latestDialogOrNull() = org.robolectric.shadows.ShadowDialog.getLatestDialog()
}
