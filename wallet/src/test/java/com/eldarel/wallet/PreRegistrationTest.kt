/*
 * Drives the pre-registration flow against the test backend. template() stores the form fields,
 * openController() follows a deep link from MainActivity into the pre-registration screen, and the
 * tests fill rows and check the request the backend received. When the template has a KTP field,
 * the screen starts at the identity step. There capture() hands back a photo file as the camera
 * screen would, and the backend's stored identity reading fills the form. Other tests cover
 * required-field errors, backend refusal, clearing and retaking the card, recreation, the identity
 * step's back choice, and the camera screen's output size.
 */
package com.eldarel.wallet

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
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
import org.robolectric.android.controller.ActivityController
import androidx.lifecycle.ViewModelProvider
import com.eldarel.wallet.ui.pre_registration.PreRegistrationFormViewModel
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.eldarel.wallet.ui.common.TakePictureActivity
import com.eldarel.wallet.ui.pre_registration.IdentityFragment
import com.eldarel.wallet.ui.pre_registration.PreRegistrationFormFragment
import com.eldarel.wallet.ui.splash.SplashActivity
import prefs.PreferenceKey
import java.io.File
import org.junit.Assert.assertNotNull
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Dewi pre-registers a craftsman with the merchant's pre-registration form. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PreRegistrationTest : WalletTest() {

  /**
   * The label appears in error text: a required field labelled "City" left empty shows "City is
   * required".
   */
  fun form(name: String, type: String, label: String, required: Boolean = false) =
    buildJsonObject { put("name", name); put("type", type); put("label", label); put("isRequired", required) }

  fun template(vararg forms: JsonObject) =
    backend.registrations.setTemplate("Craftsman sign-up", buildJsonArray { forms.forEach { add(it) } })

  /** The link's page, opened from the main screen once the user is loaded. */
  fun open(query: String = ""): PreRegistrationActivity = openController(query).get()

  /**
   * launchMain() runs first so the user is loaded. The query is appended as given, so it must be
   * empty or start with "?".
   */
  fun openController(query: String = ""): ActivityController<PreRegistrationActivity> {
    launchMain()
    val link = Uri.parse("Wallet://app.example/pre-registration$query")
    val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).setData(link)).setup().get()
    return Robolectric.buildActivity(PreRegistrationActivity::class.java, shadowOf(main).nextStartedActivity).setup()
  }

  fun PreRegistrationActivity.rows(): RecyclerView = requireViewById(R.id.recyclerView)

  fun PreRegistrationActivity.row(position: Int): View = rows().findViewHolderForAdapterPosition(position)!!.itemView

  /**
   * Only waits. Before the RecyclerView exists it counts as zero rows, so the wait keeps polling.
   */
  fun PreRegistrationActivity.formShown() = waitUntil { (findViewById<RecyclerView>(R.id.recyclerView)?.childCount ?: 0) > 0 }

  @Test
  fun aFormWithoutIdentityCardIsFilledAndSentWithTheCraftsmansPhone() {
    template(
      form("name", "Text", "Full name", required = true), form("phone", "Phone", "Phone"),
      form("city", "Text", "City"), form("trade", "Text", "Trade"),
    )
    // The link carries cardId and craftsmanPhone, and the sent request later marks
    // has_craftsman_number as true.
    val host = open("?cardId=C1&craftsmanPhone=081298765432")
    host.formShown()
    assertEquals("Craftsman sign-up", host.requireViewById<com.google.android.material.appbar.MaterialToolbar>(R.id.toolbar).title)
    // The name and phone rows come prefilled from the signed-in account. Only the phone's digits
    // are compared, so any formatting in the field does not matter.
    assertEquals("Dewi Lestari", host.row(0).requireViewById<EditText>(R.id.etAnswer).text.toString())
    assertEquals("081234567890", host.row(1).requireViewById<EditText>(R.id.etAnswer).text.toString().filter { it.isDigit() })
    assertEquals(View.VISIBLE, host.requireViewById<TextView>(R.id.tvRequiredLabel).visibility)
    assertEquals("Terms and Conditions", host.requireViewById<TextView>(R.id.tvTermsAndPrivacy).text.toString())
    // Surrounding spaces are trimmed on send, so " Bandung " arrives as "Bandung".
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
    // Of the four fields, name, phone and city are sent as top-level keys. Only trade lands in the
    // other_information_field list, as a name/value pair.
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
    // The main looper is advanced 250 ms on each poll, so delayed validation work runs while
    // waiting.
    waitUntil {
      ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS)
      host.row(1).requireViewById<TextView>(R.id.tvHelper).text.toString() == "City is required"
    }
    // While a required field is empty, nothing reaches the backend.
    assertTrue(backend.registrations.preRegistrations.isEmpty())

    host.row(1).requireViewById<EditText>(R.id.etAnswer).setText("Bandung")
    // A blank name passes the form's own check because name is not required. The backend then
    // refuses it with "No name", which shows in a dialog, and the screen stays open.
    host.row(0).requireViewById<EditText>(R.id.etAnswer).setText(" ")
    // Idling a full second lets pending work from the two edits settle before the next submit.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    host.requireViewById<View>(R.id.bRegister).performClick()
    waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString() == "No name" }
    assertFalse(host.isFinishing)
  }

  fun PreRegistrationActivity.screen(): Fragment? =
    (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.fragments.firstOrNull()

  /**
   * The required KTP field comes first, so this template makes the flow begin at the identity
   * step.
   */
  fun ktpTemplate() = template(
    form("nik", "KTP", "Identity card", required = true), form("name", "Text", "Full name", required = true),
    form("birthday", "Birthday", "Birthday"), form("phone", "Phone", "Phone"),
  )

  /** A photo of the card, as the camera screen returns it. */
  fun photo(): File = File(app.cacheDir, "card.jpg").apply {
    // Writes a 480 x 324 JPEG into the cache dir, overwriting the same file on each call.
    outputStream().use { Bitmap.createBitmap(480, 324, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
  }

  /** Taps capture on the identity step and hands back the camera screen's file. */
  fun PreRegistrationActivity.capture(file: File) {
    requireViewById<View>(R.id.d).performClick()
    val started = shadowOf(this).nextStartedActivityForResult
    assertEquals(TakePictureActivity::class.java.name, started.intent.component?.className)
    // Delivers the file under the extra key the camera screen uses, without running that screen.
    shadowOf(this).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("RESULT_TAKEN_PICTURE_FILE_PATH", file))
  }

  @Test
  fun aKtpQuestionStartsAtTheIdentityCardWhoseReadingFillsTheForm() {
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    ktpTemplate()
    // This is the reading the backend returns for this account once a photo is sent.
    backend.registrations.storeIdentity(backend.account(token)!!, buildJsonObject {
      put("nik", "3273010101900001"); put("name", "DEWI LESTARI"); put("birthday", "1990-01-01")
    })
    val host = open("?craftsmanPhone=081298765432")
    waitUntil { host.screen() is IdentityFragment }
    // Sending the photo logs an ocr_submit analytics event.
    host.capture(photo())
    assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg.startsWith("ocr_submit") })
    waitUntil { host.screen() is PreRegistrationFormFragment && (host.findViewById<RecyclerView>(R.id.recyclerView)?.childCount ?: 0) > 0 }
    // The form is built once the template loads, and again with the card's reading once its KTP question is known.
    waitUntil { host.row(1).requireViewById<EditText>(R.id.etAnswer).text.toString() == "DEWI LESTARI" }
    // The phone row holds the link's craftsman number with a +62 prefix: 081298765432 reads as
    // +6281298765432 once only digits and plus are kept.
    assertEquals("+6281298765432", host.row(3).requireViewById<EditText>(R.id.etAnswer).text.toString().filter { it.isDigit() || it == '+' })

    host.requireViewById<View>(R.id.bRegister).performClick()
    waitUntil { host.isFinishing }
    val sent = backend.registrations.preRegistrations.single().request
    // nik_number and document_type come from the card step. The only extra entry is a file:
    // reference, not a typed answer.
    assertEquals("3273010101900001", sent["nik_number"]!!.jsonPrimitive.content)
    assertEquals("ktp", sent["document_type"]!!.jsonPrimitive.content)
    assertEquals("DEWI LESTARI", sent["name"]!!.jsonPrimitive.content)
    assertTrue(sent["other_information_field"]!!.jsonArray.single().jsonObject["value"]!!.jsonPrimitive.content.startsWith("file:"))
  }

  @Test
  fun clearingTheCardDropsItsReadingANewPhotoIsReadAgainAndAnswersSurviveRecreation() {
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    ktpTemplate()
    val account = backend.account(token)!!
    backend.registrations.storeIdentity(account, buildJsonObject { put("nik", "3273010101900001"); put("name", "DEWI LESTARI") })
    val controller = openController()
    val host = controller.get()
    waitUntil { host.screen() is IdentityFragment }
    host.capture(photo())
    waitUntil { host.screen() is PreRegistrationFormFragment && host.rows().childCount > 0 && host.row(1).requireViewById<EditText>(R.id.etAnswer).text.toString() == "DEWI LESTARI" }
    // Reads the form view model's reading on each call, so it reflects the latest state after
    // clearing or retaking.
    fun ocr() = ViewModelProvider(host.screen()!!)[PreRegistrationFormViewModel::class.java].ocrState.value

    // Clearing the card row drops the stored reading to null.
    host.row(0).requireViewById<View>(R.id.clearButton).performClick()
    waitUntil { ocr() == null }

    // A different reading is stored before the retake, so the refill can be told apart from the
    // first one.
    backend.registrations.storeIdentity(account, buildJsonObject { put("nik", "3273010101900002"); put("name", "DEWI L") })
    host.row(0).requireViewById<View>(R.id.uploadContainer).performClick()
    ShadowLooper.idleMainLooper()
    // Skips any other started activities until the image-capture intent appears.
    val camera = generateSequence { shadowOf(host).nextStartedActivityForResult }.first { it.intent.action == MediaStore.ACTION_IMAGE_CAPTURE }
    // A 4 x 4 bitmap in the "data" extra is enough to trigger a new reading.
    shadowOf(host).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)))
    waitUntil { host.row(1).requireViewById<EditText>(R.id.etAnswer).text.toString() == "DEWI L" }
    assertEquals("3273010101900002", ocr()?.ocrResponse?.data?.nik)

    host.row(1).requireViewById<EditText>(R.id.etAnswer).setText("Dewi")
    // The hand-edited name must survive recreation instead of being refilled from the reading.
    controller.recreate()
    val again = controller.get()
    waitUntil { again.rows().childCount > 0 && again.row(1).requireViewById<EditText>(R.id.etAnswer).text.toString() == "Dewi" }
  }

  @Test
  fun aMissingPhotoOrAnUnreadableCardSaysWhyAndStays() {
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    ktpTemplate()
    val host = open()
    waitUntil { host.screen() is IdentityFragment }
    // A file that does not exist yields a toast, and the step does not move on.
    host.capture(File(app.cacheDir, "none.jpg"))
    assertEquals("Error while taking picture", ShadowToast.getTextOfLatestToast())
    host.capture(photo())
    // runCatching makes a failed read of the dialog count as "not yet". With no identity stored,
    // the card cannot be read and the step stays.
    waitUntil { runCatching { latestDialogMessage() }.getOrNull() == "The identity card cannot be read" }
    assertTrue(host.screen() is IdentityFragment)
  }

  @Test
  fun theIdentityStepOffersLogoutToUsersWithoutCardsAndBackToOthers() {
    ktpTemplate()
    val host = open()
    waitUntil { host.screen() is IdentityFragment }
    // For a user without the cards flag, b is hidden. Back then asks to confirm, and the positive
    // button leads to the splash screen and logs a logout event.
    assertEquals(View.GONE, host.requireViewById<View>(R.id.b).visibility)
    host.onBackPressedDispatcher.onBackPressed()
    ShadowLooper.idleMainLooper()
    (latestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
    waitUntil { shadowOf(host).peekNextStartedActivity() != null }
    assertEquals(SplashActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
    assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg.startsWith("logout") })
    assertTrue(host.isFinishing)

    // Setting the cards flag and restoring the token makes the next open take the other branch.
    app.sharedPref.edit(commit = true) { putBoolean(PreferenceKey.IsAlreadyHasCards.toString(), true) }
    app.updateToken(token)
    val again = open()
    waitUntil { again.screen() is IdentityFragment }
    assertEquals(View.VISIBLE, again.requireViewById<View>(R.id.b).visibility)
    assertEquals(View.GONE, again.requireViewById<View>(R.id.e).visibility)
    val connectivity = app.getSystemService(android.net.ConnectivityManager::class.java)!!
    // The device is marked online before c is tapped, and the tap writes logs under the tag
    // checked below.
    val online = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET) }
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
    again.requireViewById<View>(R.id.c).performClick()
    assertTrue(ShadowLog.getLogsForTag("Instabug").isNotEmpty())
  }

  @Test
  fun theCameraTakesACardBandOfThePictureAndReturnsItsFile() {
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    val camera = Robolectric.buildActivity(TakePictureActivity::class.java).setup().get()
    ShadowLooper.idleMainLooper()
    val flash = camera.requireViewById<android.widget.ImageButton>(R.id.bFlash)
    flash.performClick()
    // Constant states are compared because the two drawable instances differ.
    assertEquals(app.getDrawable(R.drawable.ico_flassh_on)!!.constantState, flash.drawable.constantState)
    camera.requireViewById<View>(R.id.bTakePicture).performClick()
    waitUntil { camera.requireViewById<View>(R.id.bContinue).visibility == View.VISIBLE }
    camera.requireViewById<View>(R.id.bContinue).performClick()
    assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
    @Suppress("DEPRECATION")
    val file = shadowOf(camera).resultIntent.getSerializableExtra("RESULT_TAKEN_PICTURE_FILE_PATH") as File
    // Decodes only the bounds, so no pixel memory is allocated.
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { val bytes = file.readBytes(); BitmapFactory.decodeByteArray(bytes, 0, bytes.size, it) }
    // The camera's 640 x 480 frame, turned upright by its EXIF orientation: 480 wide, a band of 0.675 x 480.
    assertEquals(480 to 324, bounds.outWidth to bounds.outHeight)
    assertTrue(camera.isFinishing)

    // A second camera screen, closed without taking a picture, simply finishes.
    val closed = Robolectric.buildActivity(TakePictureActivity::class.java).setup().get()
    closed.requireViewById<View>(R.id.bClose).performClick()
    assertTrue(closed.isFinishing)
  }
}
