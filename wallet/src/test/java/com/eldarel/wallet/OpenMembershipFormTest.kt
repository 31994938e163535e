package com.eldarel.wallet

import android.content.Intent
import android.net.Uri
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import backend.Memberships
import com.eldarel.wallet.ui.activities.MainActivity
import com.eldarel.wallet.ui.activities.OpenMembershipActivity
import com.eldarel.wallet.ui.membership.detail.MembershipDetailViewModel
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Dewi applies to the Coffee Club of Kopi Kita through its open-membership form. */
@RunWith(RobolectricTestRunner::class)
class OpenMembershipFormTest : WalletTest() {

  fun question(id: String, type: String, title: String, required: Boolean = false, extra: JsonObject? = null) =
    buildJsonObject {
      put("id", id)
      put("type", type)
      put("title", title)
      put("isRequired", required)
      extra?.let { put("additional", it) }
    }

  fun program(vararg questions: JsonObject): Memberships.Program =
    backend.memberships.addProgram("Coffee Club", "Kopi Kita", buildJsonArray { questions.forEach { add(it) } })

  /** The link's page, opened from the main screen; the form once its rows show. */
  fun open(id: String): OpenMembershipActivity {
    val link = Uri.parse("Wallet://app.example/open-membership/$id")
    val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).setData(link)).setup().get()
    val host = Robolectric.buildActivity(OpenMembershipActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    waitUntil { host.isFinishing || (host.findViewById<RecyclerView>(R.id.recyclerView)?.childCount ?: 0) > 0 }
    return host
  }

  fun OpenMembershipActivity.row(position: Int): View =
    requireViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(position)!!.itemView

  fun OpenMembershipActivity.answers() =
    ViewModelProvider(supportFragmentManager.fragments.first())[MembershipDetailViewModel::class.java].answers.mapKeys { it.key.id }

  @Test
  fun theLinkOpensTheFormWithItsRowsAndEarlierAnswers() {
    val host = open(program(question("name", "Text", "Full name", required = true), question("notes", "TextArea", "Notes")).id)
    assertEquals("Full name *", host.row(0).requireViewById<TextView>(R.id.tvName).text.toString())
    assertEquals("Dewi Lestari", host.row(0).requireViewById<EditText>(R.id.etAnswer).text.toString())
    assertEquals("Notes", host.row(1).requireViewById<TextView>(R.id.tvName).text.toString())
    assertEquals("Dewi Lestari", host.answers()["name"]?.value)
    assertEquals(View.VISIBLE, host.requireViewById<Button>(R.id.btSubmit).visibility)
    assertEquals("SUBMIT", host.requireViewById<Button>(R.id.btSubmit).text.toString())
  }

  @Test
  fun aProgramThatCannotBeLoadedShowsWhyAndCloses() {
    val host = open("M404")
    assertTrue(host.isFinishing)
    assertEquals("The program was not found", ShadowToast.getTextOfLatestToast())
  }

  @Test
  fun textRowsTakeTheirKindOfTextAndAmountsStayInTheirRange() {
    val amount = buildJsonObject { put("minAmount", 10.0); put("maxAmount", 100.0) }
    val host = open(
      program(
        question("email", "Email", "E-mail"), question("site", "URL", "Website"),
        question("pin", "Password", "Password"), question("about", "TextArea", "About you"),
        question("spend", "AmountRange", "Monthly spend", extra = amount),
      ).id,
    )
    val email = host.row(0).requireViewById<EditText>(R.id.etAnswer)
    assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS, email.inputType)
    assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI, host.row(1).requireViewById<EditText>(R.id.etAnswer).inputType)
    email.setText("dewi@mail.example")

    val password = host.row(2).requireViewById<EditText>(R.id.input)
    assertTrue(password.transformationMethod is PasswordTransformationMethod)
    password.setText("secret")
    host.row(3).requireViewById<EditText>(R.id.etAnswer).setText("Coffee\nevery day")

    val spend = host.row(4).requireViewById<EditText>(R.id.etAnswer)
    spend.requestFocus()
    spend.setText("150")
    email.requestFocus()
    assertEquals("100", spend.text.toString())
    val answers = host.answers()
    assertEquals(listOf("dewi@mail.example", "secret", "Coffee\nevery day", "100"), listOf("email", "pin", "about", "spend").map { answers[it]?.value })

    spend.requestFocus()
    spend.setText("0")
    email.requestFocus()
    assertEquals("10", host.answers()["spend"]?.value)
  }
}
