package com.eldarel.wallet

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.common.model.network.response.PreRegistrationSubmitResponse
import com.eldarel.wallet.ui.activities.MainActivity
import com.eldarel.wallet.ui.pre_registration.PreRegistrationActivity
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Dewi pre-registers a craftsman with the merchant's pre-registration form. */
@RunWith(RobolectricTestRunner::class)
class PreRegistrationTest : WalletTest() {

  fun form(name: String, type: String, label: String, required: Boolean = false) =
    buildJsonObject { put("name", name); put("type", type); put("label", label); put("isRequired", required) }

  fun template(vararg forms: JsonObject) =
    backend.registrations.setTemplate("Craftsman sign-up", buildJsonArray { forms.forEach { add(it) } })

  /** The link's page, opened from the main screen once the user is loaded. */
  fun open(query: String = ""): PreRegistrationActivity {
    launchMain()
    val link = Uri.parse("Wallet://app.example/pre-registration$query")
    val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).setData(link)).setup().get()
    return Robolectric.buildActivity(PreRegistrationActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
  }

  fun PreRegistrationActivity.rows(): RecyclerView = requireViewById(R.id.recyclerView)

  fun PreRegistrationActivity.row(position: Int): View = rows().findViewHolderForAdapterPosition(position)!!.itemView

  fun PreRegistrationActivity.formShown() = waitUntil { (findViewById<RecyclerView>(R.id.recyclerView)?.childCount ?: 0) > 0 }

  @Test
  fun aFormWithoutIdentityCardIsFilledAndSentWithTheCraftsmansPhone() {
    template(
      form("name", "Text", "Full name", required = true), form("phone", "Phone", "Phone"),
      form("city", "Text", "City"), form("trade", "Text", "Trade"),
    )
    val host = open("?cardId=C1&craftsmanPhone=081298765432")
    host.formShown()
    assertEquals("Craftsman sign-up", host.requireViewById<com.google.android.material.appbar.MaterialToolbar>(R.id.toolbar).title)
    assertEquals("Dewi Lestari", host.row(0).requireViewById<EditText>(R.id.etAnswer).text.toString())
    assertEquals("081234567890", host.row(1).requireViewById<EditText>(R.id.etAnswer).text.toString().filter { it.isDigit() })
    assertEquals(View.VISIBLE, host.requireViewById<TextView>(R.id.tvRequiredLabel).visibility)
    assertEquals("Terms and Conditions", host.requireViewById<TextView>(R.id.tvTermsAndPrivacy).text.toString())
    host.row(2).requireViewById<EditText>(R.id.etAnswer).setText(" Bandung ")
    host.row(3).requireViewById<EditText>(R.id.etAnswer).setText("Carpenter")

    host.requireViewById<View>(R.id.bRegister).performClick()
    waitUntil { host.isFinishing }
    val sent = backend.registrations.preRegistrations.single().request
    assertEquals("Dewi Lestari", sent["name"]!!.jsonPrimitive.content)
    assertEquals("081234567890", sent["phone_number"]!!.jsonPrimitive.content)
    assertEquals("Bandung", sent["city"]!!.jsonPrimitive.content)
    assertEquals("true", sent["has_craftsman_number"]!!.jsonPrimitive.content)
    assertFalse("document_type" in sent)
    assertEquals(listOf("trade" to "Carpenter"), sent["other_information_field"]!!.jsonArray.map {
      it.jsonObject["name"]!!.jsonPrimitive.content to it.jsonObject["value"]!!.jsonPrimitive.content
    })
    val result = shadowOf(host).resultIntent
    assertEquals(Activity.RESULT_OK, shadowOf(host).resultCode)
    @Suppress("DEPRECATION")
    assertEquals("pending", (result.getSerializableExtra("RESULT_PRE_REGISTRATION_RESPONSE") as PreRegistrationSubmitResponse.Result).status)
  }

  @Test
  fun unansweredRowsShowTheirErrorsAndARefusalShowsWhy() {
    template(form("name", "Text", "Full name"), form("city", "Text", "City", required = true))
    val host = open()
    host.formShown()
    host.requireViewById<View>(R.id.bRegister).performClick()
    waitUntil {
      ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS)
      host.row(1).requireViewById<TextView>(R.id.tvHelper).text.toString() == "City is required"
    }
    assertTrue(backend.registrations.preRegistrations.isEmpty())

    host.row(1).requireViewById<EditText>(R.id.etAnswer).setText("Bandung")
    host.row(0).requireViewById<EditText>(R.id.etAnswer).setText(" ")
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    host.requireViewById<View>(R.id.bRegister).performClick()
    waitUntil { host.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() == "No name" }
    assertFalse(host.isFinishing)
  }
}
