/*
 * Drives the point transfer screen opened through a link from the main screen, using cards created
 * on the backend before each test. The helper open builds the link from the sender's card id and a
 * recipient given either as a phone number or as a wallet id. It then runs the screen the main
 * screen started until that screen has either finished or shown its Transfer button. The tests
 * follow one screen from showing the recipient, through checking and converting the amount and
 * filling the note, to the PIN step, the balances on the backend and the success screen.
 */
package com.eldarel.wallet

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import backend.Wallets
import com.eldarel.wallet.common.widget.FloatingPopupView
import com.eldarel.wallet.ui.activities.MainActivity
import com.eldarel.wallet.ui.payment.PaymentSuccessActivity
import com.eldarel.wallet.ui.pin.PinActivity
import com.eldarel.wallet.ui.transfer_point.TransferPointActivity
import com.google.android.material.chip.ChipGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import prefs.PreferenceKey

/** Dewi sends points of her Silver card to Budi, whose Gold points are worth twice as much. */
@RunWith(RobolectricTestRunner::class)
class TransferPointTest : WalletTest() {
  private lateinit var card: Wallets.Card
  private lateinit var budi: Wallets.Card

  @Before
  fun cards() {
    // Sender's card: a program with rate 1.0 and a balance of 500; the two rates decide the amount
    // the recipient is shown to receive.
    card = backend.wallets.addCard(backend.account(token)!!, backend.wallets.addProgram("Silver", "point", 1.0), 500.0)
    val other = backend.signUp("Budi Santoso", null, "085700000000", "654321")
    // Recipient's card on a program with rate 2.0 and no points, so 100 sent points arrive as 100
    // × 1.0 / 2.0 = 50.
    budi = backend.wallets.addCard(backend.account(other)!!, backend.wallets.addProgram("Gold", "point", 2.0), 0.0)
  }

  /** The link's page, opened from the main screen. */
  private fun open(recipient: String): TransferPointActivity {
    val link = Uri.parse("Wallet://app.example/transfer-point?cardId=${card.id}&recipient=$recipient")
    val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).setData(link)).setup().get()
    // The transfer screen is taken from the main screen only after the profile shows.
    waitUntil { main.requireViewById<TextView>(R.id.tvName).text.isNotEmpty() }
    val host = Robolectric.buildActivity(TransferPointActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    // An unknown recipient makes the screen finish instead of showing the form, so either outcome
    // ends the wait.
    waitUntil { host.isFinishing || host.findViewById<View>(R.id.bTransfer) != null }
    return host
  }

  private fun Activity.text(id: Int) = requireViewById<TextView>(id).text.toString()

  /**
   * Returns null while no popup is open; an open popup is a direct child of the content frame.
   */
  private fun Activity.popup() = requireViewById<ViewGroup>(android.R.id.content).children.filterIsInstance<FloatingPopupView>().firstOrNull()

  @Test
  fun openingShowsTheRecipientPlainOrMaskedAndTheBalance() {
    val plain = open("085700000000")
    assertEquals("to Budi Santoso", plain.text(R.id.tvRecipientName))
    assertEquals("+62 857-0000-0000", plain.text(R.id.tvRecipientPhone))
    assertEquals(budi.walletId, plain.text(R.id.tvRecipientAccount))
    assertEquals("Your balance: 500 PTS", plain.text(R.id.tvBalance))
    assertEquals("PTS", plain.text(R.id.tvAmountFormSuffix))
    assertEquals("", plain.text(R.id.etAmount) + plain.text(R.id.etNote))

    val masked = open(budi.walletId)
    // Given a wallet id, the phone shows only its last four digits and the account is split into
    // groups of four characters.
    assertEquals("********0000", masked.text(R.id.tvRecipientPhone))
    assertEquals(budi.walletId.chunked(4).joinToString(" "), masked.text(R.id.tvRecipientAccount))

    val unknown = open("089900000000")
    assertTrue(unknown.isFinishing)
    assertEquals("Recipient not found", ShadowToast.getTextOfLatestToast())
  }

  @Test
  fun amountsAreCheckedAndConvertedAndTheInfoPopupExplainsIt() {
    val host = open("085700000000")
    val amount = host.requireViewById<EditText>(R.id.etAmount)
    val wrapper = host.requireViewById<View>(R.id.etAmountWrapper)
    val transfer = host.requireViewById<Button>(R.id.bTransfer)
    val info = host.requireViewById<View>(R.id.ivRecipientReceiveAmountInfo)
    fun background() = (wrapper.background as ColorDrawable).color
    amount.requestFocus()
    amount.setText("600")
    // 600 is more than the balance of 500, so the field turns to the error background and keeps it
    // after focus leaves; the received amount reads 0 and Transfer stays disabled.
    waitUntil { background() == host.getColor(R.drawable.bg_stroke_cell_error) }
    host.requireViewById<View>(R.id.etNote).requestFocus()
    assertEquals(host.getColor(R.drawable.bg_stroke_cell_error), background())
    assertFalse(transfer.isEnabled)
    assertEquals("0", host.text(R.id.tvRecipientReceiveAmount))

    amount.setText("100")
    // 100 × 1.0 / 2.0 gives 50 for the recipient; a valid amount enables Transfer and restores the
    // plain background.
    waitUntil { host.text(R.id.tvRecipientReceiveAmount) == "50 PTS" }
    assertTrue(transfer.isEnabled)
    assertEquals(host.getColor(R.drawable.bg_solid_fill_gray), background())
    assertEquals(View.VISIBLE, info.visibility)

    info.performClick()
    waitUntil { host.popup() != null }
    assertEquals(
      "The 100 points you send become 50 points for the recipient",
      host.popup()!!.requireViewById<TextView>(R.id.messageTextView).text.toString(),
    )
    val root = host.requireViewById<View>(R.id.scrollView).parent as View
    val time = SystemClock.uptimeMillis()
    // A press near the bottom left corner of the screen's root, outside the popup, closes it.
    root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, root.height - 1f, 0))
    assertNull(host.popup())
    // the same touch on the icon does not open it again
    info.performClick()
    assertNull(host.popup())

    // With the backend down, the next amount change ends in an error dialog that carries a
    // message.
    backend.stop()
    amount.setText("50")
    waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message) != null }
    assertTrue(latestDialogMessage().isNotEmpty())
  }

  @Test
  fun theNoteIsCountedFilledByChipsAndDoneClosesTheKeyboard() {
    val host = open("085700000000")
    val note = host.requireViewById<EditText>(R.id.etNote)
    assertEquals("160 characters left", host.text(R.id.tvNoteCounter))
    note.setText("a".repeat(200))
    // The note is capped at 160 characters, so 200 typed characters are cut to 160 and none are
    // left.
    assertEquals(160, note.text.length)
    assertEquals("0 characters left", host.text(R.id.tvNoteCounter))

    note.setText("")
    val chips = host.requireViewById<ChipGroup>(R.id.chipGroupNote)
    // Each tapped chip appends its text in tap order with a separating space; the resulting 16
    // characters leave 160 − 16 = 144.
    chips.getChildAt(1).performClick()
    chips.getChildAt(0).performClick()
    assertEquals("A gift Thank you", note.text.toString())
    assertEquals("144 characters left", host.text(R.id.tvNoteCounter))

    val keyboard = host.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    note.requestFocus()
    keyboard.showSoftInput(note, 0)
    // Done on the note's keyboard action hides the soft keyboard.
    note.onEditorAction(EditorInfo.IME_ACTION_DONE)
    assertFalse(shadowOf(keyboard).isSoftInputVisible)
  }

  @Test
  fun theTransferGoesWithThePinAndEndsOnTheSuccessScreen() {
    val host = open("085700000000")
    host.requireViewById<EditText>(R.id.etAmount).setText("100")
    host.requireViewById<EditText>(R.id.etNote).setText("Lunch")
    val transfer = host.requireViewById<Button>(R.id.bTransfer)
    waitUntil { host.text(R.id.tvRecipientReceiveAmount) == "50 PTS" }
    transfer.performClick()
    // Transfer first asks for the PIN through an activity started for a result.
    val back = shadowOf(host).nextStartedActivityForResult.intent
    assertEquals(PinActivity::class.java.name, back.component!!.className)
    // back from the PIN stays here; Transfer takes one tap a second
    shadowOf(host).receiveResult(back, Activity.RESULT_CANCELED, null)
    assertFalse(host.isFinishing)
    Thread.sleep(1000)
    transfer.performClick()
    val pinIntent = shadowOf(host).nextStartedActivityForResult.intent

    val pin = Robolectric.buildActivity(PinActivity::class.java, pinIntent).setup().get()
    pin.requireViewById<EditText>(R.id.etPin).setText("000000")
    pin.requireViewById<Button>(R.id.btSubmit).performClick()
    // A wrong PIN shows an error on the PIN screen and moves no points.
    waitUntil { pin.text(R.id.tvError).isNotEmpty() }
    assertEquals("Wrong PIN", pin.text(R.id.tvError))
    assertEquals(500.0, card.balance, 0.0)
    pin.requireViewById<EditText>(R.id.etPin).setText(PIN)
    pin.requireViewById<Button>(R.id.btSubmit).performClick()
    waitUntil { pin.isFinishing }
    // The right PIN carries out the transfer: 500 − 100 = 400 stay with the sender, and the
    // recipient gets 50.
    assertEquals(400.0, card.balance, 0.0)
    assertEquals(50.0, budi.balance, 0.0)

    // Handing the PIN screen's result back is what finishes the transfer screen, logs the event
    // and opens the success screen.
    shadowOf(host).receiveResult(pinIntent, shadowOf(pin).resultCode, shadowOf(pin).resultIntent)
    assertTrue(host.isFinishing)
    val event = ShadowLog.getLogsForTag("Analytics").last { it.msg.startsWith("transfer_point_success") }.msg
    assertTrue(event, "amount=100.0" in event && "receiver_wallet_id=${budi.walletId}" in event && "card_id=${card.id}" in event)
    // A successful transfer also writes the RedeemStamp preference.
    assertTrue(app.sharedPref.contains(PreferenceKey.RedeemStamp.toString()))

    val success = shadowOf(host).nextStartedActivity
    assertEquals(PaymentSuccessActivity::class.java.name, success.component!!.className)
    val screen = Robolectric.buildActivity(PaymentSuccessActivity::class.java, success).setup().get()
    assertEquals("Sent: 100 PTS", screen.text(R.id.tvAmount))
    // The recipient line uses the converted amount and the recipient's program name, not the
    // number of points sent.
    assertEquals("Budi Santoso +62 857-0000-0000 received 50 Gold", screen.text(R.id.tvRecipient))
    assertEquals("Lunch", screen.text(R.id.tvNote))
  }
}
