/*
 * Robolectric tests that drive the profile screen's developer dialogs from MainActivity. Each test
 * launches the main screen through the WalletTest base, clicks a row, and takes the dialog
 * fragment that appears under the profile fragment. It then fills the dialog's fields, presses its
 * buttons and checks toasts, dialogs, started activities and the shared preferences the dialogs
 * write. Dialog results arrive asynchronously, so every step that depends on one waits with
 * waitUntil first.
 */
package com.eldarel.wallet

import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import app.dialog.DevSettingsDialog
import com.eldarel.wallet.ui.activities.MainActivity
import com.eldarel.wallet.ui.splash.SplashActivity
import kotlinx.coroutines.runBlocking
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
import prefs.PreferenceKey

/** The developer dialogs, opened by their rows, which the profile keeps hidden. */
@RunWith(RobolectricTestRunner::class)
class DialogsTest : WalletTest() {
  /**
   * Finds the profile as the only child of the nav host, so it assumes the graph shows exactly one
   * fragment. After the click it waits until the profile's own child manager holds any fragment
   * and returns the last one as the opened dialog.
   */
  private fun open(activity: MainActivity, row: Int): Fragment {
    val profile = (activity.supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment)
      .childFragmentManager.fragments.single()
    activity.requireViewById<android.view.View>(row).performClick()
    waitUntil { profile.childFragmentManager.fragments.isNotEmpty() }
    return profile.childFragmentManager.fragments.last()
  }

  /**
   * requireView throws if the fragment has no view yet, so this and press are only called on a
   * fragment that open has already returned.
   */
  private fun Fragment.type(id: Int, text: String) = requireView().requireViewById<EditText>(id).setText(text)

  private fun Fragment.press(id: Int) = requireView().requireViewById<Button>(id).performClick()

  @Test
  fun errorTestShowsTheBackendsAnswerOrItsError() {
    val activity = launchMain()
    // Code 404 makes the backend answer with an error, which is shown as an alert dialog carrying
    // the message text.
    open(activity, R.id.bErrorTest).apply { type(R.id.input, "404") }.press(R.id.submitButton)
    waitUntil { latestDialogOrNull()?.isShowing == true }
    assertEquals("Error test 404", latestDialogMessage())

    // With 200 the request succeeds and no dialog is shown: the response object's data-class text
    // is shown as a toast.
    open(activity, R.id.bErrorTest).apply { type(R.id.input, "200") }.press(R.id.submitButton)
    waitUntil { ShadowToast.getTextOfLatestToast() != null }
    assertEquals("ResponseGeneralV2(message=Error test 200)", ShadowToast.getTextOfLatestToast())
  }

  @Test
  fun theCodeDialogIsRebuiltWithTheScreen() {
    // The activity is built here instead of through launchMain so that the controller is kept for
    // recreate.
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    // An empty tvName means the profile has not loaded yet, so the row is only clicked after the
    // name appears.
    waitUntil { controller.get().requireViewById<android.widget.TextView>(R.id.tvName).text.isNotEmpty() }
    open(controller.get(), R.id.bErrorTest)
    controller.recreate()
    // After recreate the activity and its nav host are new objects, so the fragment lookup is done
    // again.
    waitUntil { controller.get().supportFragmentManager.findFragmentById(R.id.navHost)!!.childFragmentManager.fragments.isNotEmpty() }
    val profile = controller.get().supportFragmentManager.findFragmentById(R.id.navHost)!!.childFragmentManager.fragments.single()
    // The fragment manager restores the open dialog under the tag "ErrorTest" as a
    // CodeInputDialog.
    assertTrue(profile.childFragmentManager.findFragmentByTag("ErrorTest") is app.dialog.CodeInputDialog)
  }

  @Test
  fun deepLinkRestartsThroughTheSplashOrIsRefused() {
    val activity = launchMain()
    // A path the app does not know is refused with a toast, and the main screen stays open.
    open(activity, R.id.bDeeplinkTest).apply { type(R.id.input, "nowhere") }.press(R.id.button)
    assertEquals("invalid deeplink or undefined", ShadowToast.getTextOfLatestToast())
    assertFalse(activity.isFinishing)

    // A known path restarts the app through SplashActivity with the full link as data, and the
    // main screen finishes.
    open(activity, R.id.bDeeplinkTest).apply { type(R.id.input, "profile") }.press(R.id.button)
    val splash = shadowOf(activity).nextStartedActivity
    assertEquals(SplashActivity::class.java.name, splash.component!!.className)
    assertEquals("Wallet://app.example/profile", splash.dataString)
    assertTrue(activity.isFinishing)
  }

  @Test
  fun devSettingsSaveUrlAndBasicOnlyAsAPairThenRestart() {
    val activity = launchMain()
    val dialog = open(activity, R.id.btnDevMode) as DevSettingsDialog
    // The URL field opens prefilled with the backend URL the app is currently using.
    assertEquals(backend.url, dialog.requireView().requireViewById<EditText>(R.id.url).text.toString())
    dialog.type(R.id.url, "http://127.0.0.1:1/")
    dialog.type(R.id.deviceId, "device-7")
    dialog.press(R.id.saveButton)
    // no basic: the URL stays, the device id is kept
    assertEquals(backend.url, app.sharedPref.getString(PreferenceKey.DevUrl.toString(), null))
    assertEquals("device-7", app.sharedPref.getString(PreferenceKey.DevDeviceId.toString(), null))
    // Save finishes the activity and starts the splash screen even though the URL was not stored.
    waitUntil { activity.isFinishing }
    assertEquals(SplashActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

    // A fresh main screen is needed because the first one has finished.
    val again = open(launchMain(), R.id.btnDevMode)
    again.type(R.id.url, "http://127.0.0.1:1/")
    again.type(R.id.basic, "dXNlcjpwYXNz")
    again.press(R.id.saveButton)
    // Given a URL together with basic, both values are written.
    assertEquals("http://127.0.0.1:1/", app.sharedPref.getString(PreferenceKey.DevUrl.toString(), null))
    assertEquals("dXNlcjpwYXNz", app.sharedPref.getString(PreferenceKey.DevBasic.toString(), null))
  }

  @Test
  fun devSettingsTokenSignsInAnotherUserAndResetEndsDevMode() {
    // signUp returns the new account's token, which is then typed into the dialog's token field.
    val other = backend.signUp("Budi Santoso", null, "085700000000", "654321")
    val activity = launchMain()
    open(activity, R.id.btnDevMode).apply { type(R.id.token, other) }.press(R.id.saveButton)
    assertEquals(other, app.sharedPref.getString(PreferenceKey.TokenJWT.toString(), null))
    // the caches are cleared before the new token is used
    assertNull(runBlocking { app.userRepo.getCurrentUser() })
    // A newly launched main screen signs in with the stored token and shows the other account's
    // name.
    val next = launchMain()
    assertEquals("Budi Santoso", next.requireViewById<android.widget.TextView>(R.id.tvName).text.toString())

    open(next, R.id.btnDevMode).press(R.id.resetButton)
    // The default is true, so the wait ends only once DevMode is stored explicitly as false; a
    // missing key would keep it waiting.
    waitUntil { !app.sharedPref.getBoolean(PreferenceKey.DevMode.toString(), true) }
    assertNull(app.sharedPref.getString(PreferenceKey.DevUrl.toString(), null))
    assertNull(app.sharedPref.getString(PreferenceKey.TokenJWT.toString(), null))
  }

  /**
   * Returns the most recent dialog Robolectric has recorded, or null if none has been shown.
   */
  private fun latestDialogOrNull() = org.robolectric.shadows.ShadowDialog.getLatestDialog()
}
