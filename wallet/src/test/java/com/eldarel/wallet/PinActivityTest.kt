/*
 * Checks the PIN screen. enter() builds either the biometric-setup intent or the verify intent for
 * one fixed account, types the PIN and taps submit, and the tests then wait on the result. A
 * correct PIN in biometric mode finishes with RESULT_OK and stores the PIN under the phone number.
 * A wrong PIN or an ended session only shows an error and stores nothing.
 */
package com.eldarel.wallet

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.eldarel.wallet.model.PhoneNumber
import com.eldarel.wallet.ui.pin.PinActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PinActivityTest : WalletTest() {
  /**
   * The stored PIN is looked up under this same phone in both tests.
   */
  private val phone = PhoneNumber.parse("081234567890")

  private fun enter(pin: String, biometric: Boolean = true): PinActivity {
    val intent = if (biometric) PinActivity.createBiometricIntent(app, "dewi@mail.example", phone)
    else PinActivity.createVerifyPinIntent(app, "dewi@mail.example", phone)
    val activity = Robolectric.buildActivity(PinActivity::class.java, intent).setup().get()
    activity.requireViewById<EditText>(R.id.etPin).setText(pin)
    activity.requireViewById<Button>(R.id.btSubmit).performClick()
    return activity
  }

  @Test
  fun theRightPinIsKeptForBiometricLogin() {
    val activity = enter(PIN)
    waitUntil { activity.isFinishing }
    assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    assertEquals(PIN, app.biometricPrefs.getPin(phone, null))
  }

  @Test
  fun aWrongPinOrAnEndedSessionIsRefused() {
    val wrong = enter("000000", biometric = false)
    val error = wrong.requireViewById<TextView>(R.id.tvError)
    waitUntil { error.text.isNotEmpty() }
    assertEquals("Wrong PIN", error.text.toString())
    assertFalse(wrong.isFinishing)

    // The token is replaced after the first check, so the second attempt uses the right PIN yet
    // still fails. This shows the refusal comes from the session, not the PIN.
    app.updateToken("ended")
    val ended = enter(PIN).requireViewById<TextView>(R.id.tvError)
    waitUntil { ended.text.isNotEmpty() }
    assertEquals("Your session has ended, please sign in again", ended.text.toString())
    assertEquals(null, app.biometricPrefs.getPin(phone, null))
  }
}
