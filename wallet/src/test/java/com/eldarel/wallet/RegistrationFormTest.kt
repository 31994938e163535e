/*
 * Runs the card registration page end to end against the test backend. Each test builds a card
 * from JSON form questions and opens the page through a registration link handed to the main
 * activity. It then reads the page's title, buttons, status line and form rows, or fills rows and
 * submits. Form rows live in a RecyclerView, so row() scrolls and idles the looper before it takes
 * a holder. Async work is awaited with waitUntil, or with settleUntil for delayed uploads, which
 * also moves the clock. Dialogs, toasts, started intents, Analytics log lines and the backend's
 * stored form show the outcome.
 */
package com.eldarel.wallet

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import backend.CardRegistrations
import com.eldarel.wallet.ui.activities.MainActivity
import com.eldarel.wallet.ui.home.registration.RegistrationActivity
import com.eldarel.wallet.ui.splash.SplashActivity
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import prefs.PreferenceKey

/** Dewi registers to the Kopi Kita member card through its customer form. */
@RunWith(RobolectricTestRunner::class)
class RegistrationFormTest : WalletTest() {

  /**
   * Builds one form question; a required one is shown with a trailing asterisk on its title, as
   * the first test checks.
   */
  fun question(id: String, type: String, title: String, required: Boolean = false) =
    buildJsonObject { put("id", id); put("type", type); put("title", title); put("isRequired", required) }

  /**
   * Adds the card to the test backend with its questions in order, which is also their row order;
   * a number makes it the kind whose submit reads Referral card.
   */
  fun card(vararg questions: JsonObject, number: String? = null): CardRegistrations.Card =
    backend.cardRegistrations.addCard("Kopi Kita member card", buildJsonArray { questions.forEach { add(it) } }, number)

  /**
   * A required name at row 0 and an optional city at row 1.
   */
  fun nameCard() = card(question("name", "Text", "Full name", required = true), question("city", "Text", "City"))

  /** The link's page, opened from the main screen, once the card's detail has loaded. */
  fun open(id: String): RegistrationActivity {
    val link = Uri.parse("Wallet://app.example/registration?cardId=$id")
    // The link goes to the main activity, which starts the registration page; that started intent
    // is built into the page under test.
    val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).setData(link)).setup().get()
    val host = Robolectric.buildActivity(RegistrationActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    // The submit button shows the loading string until the card's detail arrives; idling once more
    // then flushes what the detail queued.
    waitUntil { host.button(R.id.btnSubmit).text != app.getString(R.string.loading) }
    ShadowLooper.idleMainLooper()
    return host
  }

  fun Activity.button(id: Int) = requireViewById<Button>(id)

  fun Activity.text(id: Int) = requireViewById<TextView>(id).text.toString()

  fun Activity.shown(id: Int) = requireViewById<View>(id).visibility == View.VISIBLE

  fun RegistrationActivity.row(position: Int): View {
    val list = requireViewById<RecyclerView>(R.id.rvCustomerForm)
    // Only bound rows have a holder, so the list is scrolled to the position with the looper idled
    // before and after; a row that never binds fails on the !!.
    ShadowLooper.idleMainLooper()
    list.scrollToPosition(position)
    ShadowLooper.idleMainLooper()
    return list.findViewHolderForAdapterPosition(position)!!.itemView
  }

  /** Waits as the clock moves on, for uploads that answer after a delay. */
  fun settleUntil(condition: () -> Boolean) = waitUntil {
    // Each poll moves the clock by 250 ms, so answers sent after a delay can arrive.
    ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS)
    condition()
  }

  fun analytics() = ShadowLog.getLogsForTag("Analytics").map { it.msg }

  fun confirm() {
    (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    ShadowLooper.idleMainLooper()
  }

  @Test
  fun theLinkOpensTheCardWithItsPicturesNoteAndForm() {
    val card = nameCard().apply { note = "Bring your <b>KTP</b>"; landingImage = "https://img.example/landing.png"; cardImage = "https://img.example/card.png" }
    val host = open(card.id)
    assertEquals("Kopi Kita member card", host.text(R.id.tvTitle))
    assertEquals("Register card", host.text(R.id.btnSubmit))
    // The note's HTML is rendered, so only its text is compared.
    assertEquals("Bring your KTP", host.text(R.id.tvNote))
    assertTrue(host.shown(R.id.tvNote) && host.shown(R.id.ivLandingPage) && host.shown(R.id.cvImage))
    assertTrue(host.button(R.id.btnSubmit).isEnabled)
    assertEquals("Full name *", host.row(0).requireViewById<TextView>(R.id.tvName).text.toString())
    assertTrue(analytics().any { it.startsWith("view_registration_form") && "card_id=${card.id}" in it })
  }

  @Test
  fun theTitleAndSubmitFollowTheCardsStateAndAFalseNoteFlagHidesTheNote() {
    // showNote false hides the note even though one is set; with no card image, the image card
    // stays hidden too.
    val referral = card(question("name", "Text", "Full name"), number = "7700000000000001").apply { showNote = false; note = "Hidden" }
    open(referral.id).let {
      assertEquals("Kopi Kita member card", it.text(R.id.tvTitle))
      assertEquals("Referral card", it.text(R.id.btnSubmit))
      assertFalse(it.shown(R.id.tvNote))
      assertFalse(it.shown(R.id.cvImage))
    }
    val registered = nameCard()
    // A form already given for this account marks the card as registered, which changes the title
    // and submit text and puts its answers back into the rows.
    backend.cardRegistrations.giveForm(backend.account(token)!!, registered, buildJsonObject { put("name", "Dewi Lestari") })
    open(registered.id).let {
      assertEquals("Card registered", it.text(R.id.tvTitle))
      assertEquals("Go to menu", it.text(R.id.btnSubmit))
      assertEquals("Dewi Lestari", it.row(0).requireViewById<EditText>(R.id.etAnswer).text.toString())
    }
  }

  @Test
  fun aLockedCardFreezesTheFormAndShowsTheDeviceStatus() {
    val card = nameCard().apply { lockEnabled = true; locked = true; lockReason = "Device active on another phone" }
    val host = open(card.id)
    assertFalse(host.shown(R.id.bBack))
    assertFalse(host.button(R.id.btnSubmit).isEnabled)
    // The status line joins the device status with the card's lock reason.
    assertEquals("Device status: active. Device active on another phone", host.text(R.id.tvStatusMessage))
    assertTrue(host.shown(R.id.lStatus))
    // The list freezes only after a delay, so the clock moves 500 ms before nested scrolling is
    // checked.
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
    assertFalse(host.requireViewById<RecyclerView>(R.id.rvCustomerForm).isNestedScrollingEnabled)
  }

  @Test
  fun registrationThatIsNotOpenSaysWhy() {
    val inactive = nameCard().apply { active = false; lockEnabled = true; locked = true; lockReason = "Device inactive" }
    open(inactive.id).let {
      assertFalse(it.button(R.id.btnSubmit).isEnabled)
      // The inactive message shows even though a lock reason is also set.
      assertEquals("This card is not active.", it.text(R.id.tvStatusMessage))
    }
    // A card with no questions and an unknown id both give the load-failure line.
    assertEquals("The registration form could not be loaded.", open(card().id).text(R.id.tvStatusMessage))
    assertEquals("The registration form could not be loaded.", open("R404").text(R.id.tvStatusMessage))
    // Deactivating the account gives its own line, even for an ordinary card.
    backend.cardRegistrations.deactivate(backend.account(token)!!)
    assertEquals("Your customer account is not active.", open(nameCard().id).text(R.id.tvStatusMessage))
  }

  @Test
  fun aKtpPhotoIsReadAndItsIdentityFillsTheForm() {
    val card = card(question("ktp", "KTP", "ID card"), question("name", "Text", "Full name"), question("address", "Text", "Address"))
    val host = open(card.id)
    // The camera permission is granted first, so the upload tap goes on to start the camera for a
    // result.
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    fun takePhoto() {
      host.row(0).requireViewById<View>(R.id.uploadContainer).performClick()
      ShadowLooper.idleMainLooper()
      val camera = shadowOf(host).nextStartedActivityForResult
      // The camera's answer is a tiny bitmap under the data extra.
      shadowOf(host).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)))
    }
    takePhoto()
    // With no identity stored for the account, reading the photo ends in an error dialog.
    settleUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString() == "The identity card cannot be read" }

    // The stored identity's keys match the name and address question ids, and those rows fill once
    // the next photo is read.
    backend.registrations.storeIdentity(backend.account(token)!!, buildJsonObject { put("name", "DEWI LESTARI"); put("address", "Jl. Merdeka 1") })
    takePhoto()
    settleUntil { host.row(1).requireViewById<EditText>(R.id.etAnswer).text.toString() == "DEWI LESTARI" }
    assertEquals("Jl. Merdeka 1", host.row(2).requireViewById<EditText>(R.id.etAnswer).text.toString())
  }

  @Test
  fun answersAreKeptAndSubmitRegistersTheCard() {
    val card = nameCard()
    val host = open(card.id)
    host.button(R.id.btnSubmit).performClick()
    ShadowLooper.idleMainLooper()
    // Submitting with the required name empty marks its row and shows a dialog.
    assertEquals("Full name is required", host.row(0).requireViewById<TextView>(R.id.tvHelper).text.toString())
    assertEquals("Please complete the form", latestDialogMessage())

    host.row(0).requireViewById<EditText>(R.id.etAnswer).setText("Dewi Lestari")
    host.row(1).requireViewById<EditText>(R.id.etAnswer).setText("Bandung")
    host.button(R.id.btnSubmit).performClick()
    waitUntil { host.isFinishing }
    assertEquals(Activity.RESULT_OK, shadowOf(host).resultCode)
    // The backend keeps the answers keyed by question id.
    val sent = backend.cardRegistrations.form(backend.account(token)!!, card)!!
    assertEquals("Dewi Lestari", sent["name"]!!.jsonPrimitive.content)
    assertEquals("Bandung", sent["city"]!!.jsonPrimitive.content)
    assertTrue(analytics().any { it.startsWith("register_customer") && "customer_city=Bandung" in it })

    // Submitting again for a card that already has a form logs an update, not a registration.
    val again = open(card.id)
    again.button(R.id.btnSubmit).performClick()
    waitUntil { again.isFinishing }
    assertTrue(analytics().any { it.startsWith("update_customer") })
  }

  @Test
  fun aFailedSubmitShowsTheBackendsMessage() {
    val card = nameCard()
    val host = open(card.id)
    host.row(0).requireViewById<EditText>(R.id.etAnswer).setText("Dewi Lestari")
    // The card is locked only after the page has loaded, so the submit alone fails; the backend's
    // message reaches the dialog and the page stays open.
    card.lockEnabled = true
    card.locked = true
    host.button(R.id.btnSubmit).performClick()
    waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString() == "The card is locked" }
    assertFalse(host.isFinishing)
  }

  @Test
  fun leavingWithAnswersAsksFirstAndLogoutRestartsTheApp() {
    val host = open(nameCard().id)
    assertTrue(host.shown(R.id.bLogout))
    assertFalse(host.shown(R.id.bBack))
    host.row(0).requireViewById<EditText>(R.id.etAnswer).setText("Dewi")
    // With an unsaved answer, back asks first instead of finishing.
    host.onBackPressedDispatcher.onBackPressed()
    assertFalse(host.isFinishing)
    assertEquals("Leave without saving your changes?", latestDialogMessage())
    confirm()
    assertTrue(host.isFinishing)

    val other = open(nameCard().id)
    // Logout also needs confirming, then restarts at the splash and drops the token.
    other.button(R.id.bLogout).performClick()
    confirm()
    waitUntil { other.isFinishing }
    assertEquals(SplashActivity::class.java.name, shadowOf(other).nextStartedActivity.component!!.className)
    assertTrue(analytics().any { it.startsWith("logout") })
    assertNull(app.sharedPref.getString(PreferenceKey.TokenJWT.toString(), null))
  }

  @Test
  fun callDialsChatOpensSupportAndTheTermsLineOpensThePolicy() {
    val policy = backend.memberships.addPolicy("Terms and privacy", "https://wallet.example/terms")
    val host = open(nameCard().apply { policyId = policy.id }.id)
    // The terms line shows the policy title only after the policy loads.
    waitUntil { host.text(R.id.tvTermsAndPrivacy) == "Terms and privacy" }
    host.requireViewById<View>(R.id.tvTermsAndPrivacy).performClick()
    assertEquals("https://wallet.example/terms", shadowOf(host).nextStartedActivity.dataString)
    host.button(R.id.bCall).performClick()
    assertEquals(Intent.ACTION_DIAL, shadowOf(host).nextStartedActivity.action)
    host.button(R.id.bChat).performClick()
    // The chat button checks connectivity first, and while offline it only shows a toast.
    assertEquals("You are offline", ShadowToast.getTextOfLatestToast())
    val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
    val online = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
    // Giving the active network the internet capability lets the next tap open live chat.
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
    host.button(R.id.bChat).performClick()
    assertTrue(ShadowLog.getLogsForTag("Instabug").any { "LIVE" in it.msg })
  }
}
