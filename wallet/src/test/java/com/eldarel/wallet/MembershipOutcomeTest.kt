/*
 * Checks what follows the open-membership form: returning a card the user already holds,
 * submitting an application, waiting for approval, and paying for a plan on the subscription
 * payment screen. Each test builds a program through coffeeClub on the shared backend and opens
 * the form with the base class's open(). It fills the two rows through submit, then reads back the
 * activity result, dialogs, toasts, analytics log lines and whatever the backend stored. A Billing
 * payment is not made unless answerNextPayment(true) was called first, which is why the plan test
 * pays twice.
 */
package com.eldarel.wallet

import android.app.Activity
import android.content.DialogInterface
import android.net.Uri
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.Memberships
import billing.Billing
import com.eldarel.wallet.ui.activities.OpenMembershipActivity
import com.eldarel.wallet.ui.activities.SubscriptionPaymentActivity
import kotlinx.serialization.json.JsonObject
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
import org.robolectric.shadows.ShadowToast

/** What Dewi's application to the Coffee Club of Kopi Kita comes to: a card, a wait for approval, or a subscription. */
@RunWith(RobolectricTestRunner::class)
class MembershipOutcomeTest : OpenMembershipTest() {
  /**
   * Looked up again on every access, so it always reflects the current token; it throws if no
   * account matches.
   */
  val account get() = backend.account(token)!!

  /** The club with a name row and another, answered with a custom field. */
  fun coffeeClub(isProgram: Boolean = false, isDependent: Boolean = false, plan: Memberships.Plan? = null, policy: Memberships.Policy? = null) =
    program(
      question("name", "Text", "Full name"), question("favourite", "Text", "Favourite drink"),
      isProgram = isProgram, isDependent = isDependent, plan = plan, policy = policy,
    )

  /** An analytics event with the program's values, a program without a subscription. */
  fun logged(event: String, vararg values: String) = ShadowLog.getLogsForTag("Analytics").any { log ->
    log.msg.startsWith(event) && (values.toList() + listOf("program_name=Coffee Club", "merchant=Kopi Kita", "subscription=0")).all { it in log.msg }
  }

  /** Answers the two rows and submits. */
  fun OpenMembershipActivity.submit(name: String = "Dewi Lestari") {
    // Rows 0 and 1 are the name and favourite questions, in the order coffeeClub declares them.
    row(0).requireViewById<EditText>(R.id.etAnswer).setText(name)
    row(1).requireViewById<EditText>(R.id.etAnswer).setText("Kopi susu")
    requireViewById<Button>(R.id.btSubmit).performClick()
  }

  @Test
  fun aMemberWhoHoldsTheCardGoesBackWithIt() {
    val program = coffeeClub()
    val card = backend.memberships.giveCard(account, program)
    // The account already holds the club's card, so opening the form finishes at once with
    // RESULT_OK and returns the card's number and wallet id.
    val host = open(program.id)
    assertTrue(host.isFinishing)
    assertEquals(Activity.RESULT_OK, shadowOf(host).resultCode)
    assertEquals(card.number, shadowOf(host).resultIntent.getStringExtra("cardNo"))
    assertEquals(card.walletId, shadowOf(host).resultIntent.getStringExtra("walletId"))
  }

  @Test
  fun theButtonNamesWhatSubmittingDoes() {
    // The submit label follows the program: a dependent program reads SELECT PROGRAM, and a
    // program with a plan reads Buy membership subscription.
    assertEquals("SELECT PROGRAM", open(coffeeClub(isDependent = true).id).requireViewById<Button>(R.id.btSubmit).text.toString())
    val plan = backend.memberships.addPlan("Monthly", 50_000.0)
    assertEquals("Buy membership subscription", open(coffeeClub(plan = plan).id).requireViewById<Button>(R.id.btSubmit).text.toString())
  }

  @Test
  fun anApplicationGivesTheCardBackWithTheAnswersSent() {
    val program = coffeeClub()
    val host = open(program.id)
    // The name is typed with surrounding spaces; the backend receives it trimmed.
    host.submit("  Dewi Lestari  ")
    waitUntil { host.isFinishing }

    // The progress dialog is found among all shown dialogs by its message, because other dialogs
    // may have been shown after it; it cannot be cancelled while the card is being prepared.
    val progress = ShadowDialog.getShownDialogs().single { dialog ->
      dialog.findViewById<TextView>(android.R.id.message)?.text == "Your card is being prepared"
    }
    assertFalse(shadowOf(progress).isCancelable)
    assertTrue(logged("open_membership_apply"))
    val card = backend.memberships.card(account, program)!!
    assertEquals(Activity.RESULT_OK, shadowOf(host).resultCode)
    assertEquals(card.number, shadowOf(host).resultIntent.getStringExtra("cardNo"))
    val sent = backend.memberships.application(account, program)!!
    // The name question maps to the top-level name field, while every other answer goes into
    // customField as key/value pairs.
    assertEquals("\"Dewi Lestari\"", sent["name"].toString())
    assertEquals("[{\"key\":\"favourite\",\"value\":\"Kopi susu\"}]", sent["customField"].toString())
  }

  @Test
  fun aProgramThatApprovesItsMembersReceivesTheApplicationOnce() {
    // isProgram makes the club approve its members, so submitting leaves no card and shows a
    // received dialog instead.
    val program = coffeeClub(isProgram = true)
    val host = open(program.id)
    host.submit()
    waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
    val dialog = latestDialog() as AlertDialog
    assertEquals("Your application to Coffee Club has been received and awaits approval.", latestDialogMessage())
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    waitUntil { host.isFinishing }
    assertEquals(null, backend.memberships.card(account, program))

    // A second submission from the same account is refused with a still-being-reviewed message,
    // and the form stays open.
    val again = open(program.id)
    again.submit()
    waitUntil { latestDialogMessage() == "Your application to Coffee Club is still being reviewed" }
    assertFalse(again.isFinishing)
  }

  @Test
  fun aPlanIsPaidOnThePaymentScreenWithTheForm() {
    // The plan price 50_000.0 is shown as IDR50,000 on the payment screen.
    val plan = backend.memberships.addPlan("Monthly", 50_000.0)
    val program = coffeeClub(plan = plan)
    val host = open(program.id)
    host.submit()
    waitUntil { shadowOf(host).peekNextStartedActivity() != null }
    val payment = shadowOf(host).nextStartedActivity
    assertEquals(SubscriptionPaymentActivity::class.java.name, payment.component!!.className)
    // The form code handed to payment is F- followed by the program id.
    assertEquals("F-${program.id}", payment.getStringExtra("formCode"))
    assertEquals("open_membership", payment.getStringExtra("source"))

    // The payment screen is built from the intent the form started; this first payment is not
    // made, so the screen cancels with a toast and no card is issued.
    val unpaid = Robolectric.buildActivity(SubscriptionPaymentActivity::class.java, payment).setup().get()
    assertEquals("Monthly", unpaid.requireViewById<TextView>(R.id.tvProgramName).text.toString())
    assertEquals("IDR50,000", unpaid.requireViewById<TextView>(R.id.tvPrice).text.toString())
    unpaid.requireViewById<Button>(R.id.btPay).performClick()
    waitUntil { unpaid.isFinishing }
    assertEquals(Activity.RESULT_CANCELED, shadowOf(unpaid).resultCode)
    assertEquals("The payment of Monthly was not made", ShadowToast.getTextOfLatestToast())
    assertEquals(null, backend.memberships.card(account, program))

    // Only once the next payment is set to succeed does paying finish with RESULT_OK and a card;
    // the subscription's customer carries the name and the country ID.
    Billing.answerNextPayment(true)
    val paid = Robolectric.buildActivity(SubscriptionPaymentActivity::class.java, payment).setup().get()
    paid.requireViewById<Button>(R.id.btPay).performClick()
    waitUntil { paid.isFinishing }
    assertEquals(Activity.RESULT_OK, shadowOf(paid).resultCode)
    assertTrue(backend.memberships.card(account, program) != null)
    val customer = backend.memberships.subscriptions.single().third["customer"] as JsonObject
    assertEquals(listOf("\"Dewi Lestari\"", "\"ID\""), listOf(customer["name"].toString(), customer["country"].toString()))

    // Delivering the payment's OK result back to the form finishes the form as well.
    shadowOf(host).receiveResult(payment, Activity.RESULT_OK, null)
    assertTrue(host.isFinishing)
  }

  @Test
  fun theTermsLineOpensThePolicyAndTheScreenIsLogged() {
    // The policy's title becomes the terms line, and clicking that line starts a view of the
    // policy's URL.
    val policy = backend.memberships.addPolicy("Terms and privacy", "https://kopikita.example/terms")
    val host = open(coffeeClub(policy = policy).id)
    val terms = host.requireViewById<TextView>(R.id.tvTermsAndPrivacy)
    waitUntil { terms.text.isNotEmpty() }
    assertEquals("Terms and privacy", terms.text.toString())
    terms.performClick()
    assertEquals(Uri.parse("https://kopikita.example/terms"), shadowOf(host).nextStartedActivity.data)
    // screen_view is logged with the screen name together with the program's values.
    assertTrue(logged("screen_view {", "screen_name=Membership Form"))
  }
}
