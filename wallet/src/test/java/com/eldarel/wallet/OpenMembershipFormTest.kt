/*
 * Drives every kind of question on the open-membership form: text variants, amount ranges, dates
 * and times, selects, images and files, camera, location, regions, choices, ratings, birthdays,
 * phones and QR scans, along with validation and state restore. Each test builds a program of
 * questions on the backend, opens it through the base class, acts on rows found by position, and
 * reads back answers() keyed by question key. Activities the form starts for a result are answered
 * with pickFor, which clicks a view, takes the started intent and feeds a result back. settleUntil
 * advances the looper clock in 250 ms steps for delayed or asynchronous work such as uploads.
 * Images are written as small PNGs into the app's cache, so uploaded bytes can be compared with
 * the originals.
 */
package com.eldarel.wallet

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.provider.MediaStore
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import com.eldarel.wallet.common.adapter.form.FormAdapterHost
import com.eldarel.wallet.datasource.db.cache.entity.City
import com.eldarel.wallet.datasource.db.cache.entity.Province
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import android.content.Intent
import android.net.Uri
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.wallet.ui.activities.OpenMembershipActivity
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
class OpenMembershipFormTest : OpenMembershipTest() {

  @Test
  fun theLinkOpensTheFormWithItsRowsAndEarlierAnswers() {
    // The name row is prefilled with the account's earlier answer, and a required question's label
    // gets a trailing asterisk.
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
    // M404 matches no program, so the form shows the reason in a toast and finishes.
    val host = open("M404")
    assertTrue(host.isFinishing)
    assertEquals("The program was not found", ShadowToast.getTextOfLatestToast())
  }

  @Test
  fun textRowsTakeTheirKindOfTextAndAmountsStayInTheirRange() {
    // The amount range's bounds, 10 and 100, travel in the question's extra object.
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

    // The password row uses its own layout, whose field id is input rather than etAnswer.
    val password = host.row(2).requireViewById<EditText>(R.id.input)
    assertTrue(password.transformationMethod is PasswordTransformationMethod)
    password.setText("secret")
    host.row(3).requireViewById<EditText>(R.id.etAnswer).setText("Coffee\nevery day")

    val spend = host.row(4).requireViewById<EditText>(R.id.etAnswer)
    // The amount is clamped when the field loses focus: 150 becomes the maximum 100 once focus
    // moves to the email field, and later 0 becomes the minimum 10.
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

  /** Runs the main looper, its clock moving on, until the condition holds. */
  fun settleUntil(condition: () -> Boolean) = waitUntil {
    ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS)
    condition()
  }

  /**
   * Each call pairs one click with one result, because nextStartedActivityForResult consumes the
   * recorded start; the returned intent lets the caller check what was asked for.
   */
  fun OpenMembershipActivity.pickFor(view: View, answer: Intent): Intent {
    view.performClick()
    ShadowLooper.idleMainLooper()
    val started = shadowOf(this).nextStartedActivityForResult
    shadowOf(this).receiveResult(started.intent, Activity.RESULT_OK, answer)
    return started.intent
  }

  /**
   * Writes a 4 by 4 PNG filled with the given color into the cache directory; different colors
   * give two files different bytes.
   */
  fun image(name: String, color: Int = 0): File = File(app.cacheDir, name).apply {
    outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
  }

  @Test
  fun datesAndTimesAreStoredPlainShownFormattedAndARangeBoundsThePicker() {
    // The range's start and end lie thirty days apart and travel in the question's extra object.
    val range = buildJsonObject { put("start", "2024-03-01 00:00:00"); put("end", "2024-03-31 00:00:00") }
    val host = open(
      program(
        question("day", "DatePicker", "Visit day"), question("at", "TimePicker", "Visit time"),
        question("stay", "DateRange", "Stay", extra = range), question("size", "Select", "Size", options = listOf("S", "M")),
      ).id,
    )
    fun content(row: Int) = host.row(row).requireViewById<TextView>(R.id.content).text.toString()
    // updateDate takes a zero-based month, so 2 is the third month; the date answer is stored as
    // yyyy-MM-dd while the row shows dd MMM yyyy, and the time is stored as 24-hour HH:mm while
    // the row shows hh:mm a.
    host.row(0).requireViewById<View>(R.id.container).performClick()
    (latestDialog() as DatePickerDialog).apply { updateDate(2024, 2, 5) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    ShadowLooper.idleMainLooper()
    host.row(1).requireViewById<View>(R.id.container).performClick()
    (latestDialog() as TimePickerDialog).apply { updateTime(14, 30) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    ShadowLooper.idleMainLooper()
    assertEquals("2024-03-05" to "14:30", host.answers()["day"]?.value to host.answers()["at"]?.value)
    assertEquals("05 Mar 2024", content(0))
    assertEquals("02:30 PM", content(1))

    assertEquals("Between 01 Mar 2024 and 31 Mar 2024", host.row(2).requireViewById<TextView>(R.id.subtitle).text.toString())
    host.row(2).requireViewById<View>(R.id.container).performClick()
    val picker = (latestDialog() as DatePickerDialog).datePicker
    // A maxDate minus minDate of exactly 30 days shows that the picker is bounded by the range's
    // start and end.
    assertEquals(30L, TimeUnit.MILLISECONDS.toDays(picker.maxDate - picker.minDate))

    host.row(3).requireViewById<View>(R.id.container).performClick()
    // The select dialog's list fills asynchronously, so the test waits for both options before
    // choosing index 1.
    settleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.listView?.count == 2 }
    (latestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
    assertEquals("M", host.answers()["size"]?.value)

    // the range's row, recycled for the size question, shows no range
    val recycled = host.rebind(2, 3)
    assertTrue(recycled.requireViewById<View>(R.id.subtitle).visibility != View.VISIBLE)
  }

  @Test
  fun filesAndPhotosAreUploadedShownByTheirAddressAndRemovable() {
    val host = open(
      program(
        question("receipt", "Image", "Receipt"), question("ktp", "KTP", "ID card"), question("more", "MultipleImage", "More"),
        question("again", "MultipleImage", "More again"),
      ).id,
    )
    val picked = host.pickFor(host.row(0).requireViewById(R.id.uploadContainer), Intent().setData(Uri.fromFile(image("receipt.png"))))
    assertEquals("image/*", picked.type)
    settleUntil { host.answers()["receipt"] != null }
    val url = host.answers()["receipt"]!!.value
    assertTrue(File(Uri.parse(url).path!!).readBytes().contentEquals(File(app.cacheDir, "receipt.png").readBytes()))
    assertEquals("receipt.png", host.row(0).requireViewById<TextView>(R.id.clearButtonText).text.toString())
    // The clear button removes the answer entirely, so answers() no longer has that key.
    host.row(0).requireViewById<View>(R.id.clearButton).performClick()
    assertEquals(null, host.answers()["receipt"])

    // With camera permission granted, the KTP row starts image capture, and the thumbnail returned
    // in the data extra is uploaded as photo.jpg.
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    val photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
    val camera = host.pickFor(host.row(1).requireViewById(R.id.uploadContainer), Intent().putExtra("data", photo))
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
    settleUntil { host.answers()["ktp"] != null }
    assertEquals("photo.jpg", host.answers()["ktp"]!!.text)

    // five images at most; taking one of five away brings the add slot back
    val list = host.row(2).requireViewById<RecyclerView>(R.id.recyclerView)
    // Scrolls to the list's last item until its holder exists, then looks for the add button; null
    // means the list is full.
    fun lastSlot(): View? {
      settleUntil { list.scrollToPosition(list.adapter!!.itemCount - 1); list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1) != null }
      return list.findViewById(R.id.button)
    }
    // Each pick adds one URL; several images are joined by semicolons, so the number of images is
    // the size of the split.
    for (n in 1..5) {
      host.pickFor(lastSlot()!!, Intent().setData(Uri.fromFile(image("more$n.png"))))
      settleUntil { host.answers()["more"]?.value?.split(";")?.size == n }
    }
    assertEquals(null, lastSlot())
    assertEquals(5, list.adapter!!.itemCount)
    // Clearing one of five images brings the add slot back and leaves four URLs.
    list.getChildAt(0).requireViewById<View>(R.id.clearButton).performClick()
    assertTrue(lastSlot() != null)
    assertEquals(4, host.answers()["more"]!!.value.split(";").size)

    // the list's row, recycled for the other list, picks for that list
    val recycled = host.rebind(2, 3)
    // The recycled holder now belongs to the again question, so a pick there fills again and
    // leaves more's four images untouched.
    settleUntil { recycled.findViewById<View>(R.id.button) != null }
    host.pickFor(recycled.requireViewById(R.id.button), Intent().setData(Uri.fromFile(image("again.png"))))
    settleUntil { host.answers()["again"] != null }
    assertEquals(4, host.answers()["more"]!!.value.split(";").size)

    // gone.png was never written, so reading it fails and the form shows a toast beginning with
    // Oops!.
    host.pickFor(host.row(0).requireViewById(R.id.uploadContainer), Intent().setData(Uri.fromFile(File(app.cacheDir, "gone.png"))))
    settleUntil { ShadowToast.getTextOfLatestToast()?.startsWith("Oops!") == true }
  }

  @Test
  fun aFileRowTakesAPictureAndUploadsInFlightEachAnswerTheirOwnRow() {
    val host = open(program(question("doc", "File", "Document", required = true), question("receipt", "Image", "Receipt")).id)
    val doc = image("doc.png", android.graphics.Color.RED)
    val receipt = image("receipt.png", android.graphics.Color.BLUE)
    fun pick(row: Int, file: File): Intent {
      host.row(row).requireViewById<View>(R.id.uploadContainer).performClick()
      val started = shadowOf(host).nextStartedActivityForResult
      shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
      return started.intent
    }
    assertEquals("image/*", pick(0, doc).type)
    // Picking for the second row before the first upload ends checks that each upload's result
    // goes to the row it was started from; the red and blue files make a mix-up show in the bytes.
    pick(1, receipt) // before the first upload ends
    settleUntil { host.answers()["doc"]?.isValid == true && host.answers()["receipt"] != null }
    assertTrue(File(Uri.parse(host.answers()["doc"]!!.value).path!!).readBytes().contentEquals(doc.readBytes()))
    assertTrue(File(Uri.parse(host.answers()["receipt"]!!.value).path!!).readBytes().contentEquals(receipt.readBytes()))
  }

  @Test
  fun theLocationRowTakesWhereTheDeviceIsAndItsAddress() {
    // With no last known location yet, the first click shows a toast saying the place could not be
    // found.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    val host = open(program(question("place", "Location", "Your shop")).id)
    val row = host.row(0).requireViewById<View>(R.id.container)
    row.performClick()
    settleUntil { ShadowToast.getTextOfLatestToast()?.startsWith("The place could not be found") == true }

    // Once a last known GPS location and a geocoder answer are set, the answer becomes latitude,
    // longitude and the first address line joined by semicolons, and the row shows only the
    // address.
    val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = -6.2; longitude = 106.8 }
    shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
    shadowOf(app.geocoder).setFromLocation(listOf(Address(Locale.US).apply { setAddressLine(0, "Jl. Sudirman 1, Jakarta") }))
    row.performClick()
    settleUntil { host.answers()["place"] != null }
    assertEquals("-6.2;106.8;Jl. Sudirman 1, Jakarta", host.answers()["place"]!!.value)
    assertEquals("Jl. Sudirman 1, Jakarta", host.row(0).requireViewById<TextView>(R.id.content).text.toString())
  }

  @Test
  fun regionsAreChosenUnderTheAnswerBeforeAndSeededOnesGetTheirRegions() {
    val regions = backend.memberships
    // Regions form a tree: a country with its code, provinces under it, and cities under each
    // province.
    val indonesia = regions.addRegion("Countries", "Indonesia", null, "ID")
    val westJava = regions.addRegion("Provinces", "Jawa Barat", indonesia)
    val bali = regions.addRegion("Provinces", "Bali", indonesia)
    regions.addRegion("Cities", "Bandung", westJava)
    regions.addRegion("Cities", "Denpasar", bali)
    val form = program(question("country", "Countries", "Country"), question("province", "Provinces", "Province"), question("city", "Cities", "City"))
    // Earlier answers for country and province are seeded by name; opening the form turns the
    // province answer into a Province object carrying its region id and the country's code.
    regions.giveAnswers(backend.account(token)!!, form, mapOf("country" to "Indonesia", "province" to "Jawa Barat"))
    val host = open(form.id)
    val province = host.answers()["province"]!!.parcelable as Province
    assertEquals(westJava.id to "ID", province.regionId to province.country?.countryCode)

    host.row(2).requireViewById<View>(R.id.container).performClick()
    settleUntil { ShadowDialog.getLatestDialog() is AlertDialog }
    val cities = (latestDialog() as AlertDialog).listView
    // The city list holds only the cities under the answered province, so Denpasar is left out.
    assertEquals(listOf("Bandung"), (0 until cities.count).map { cities.getItemAtPosition(it) })
    cities.performItemClick(null, 0, 0)
    assertEquals(westJava.id, (host.answers()["city"]!!.parcelable as City).province?.regionId)

    // another province takes the city away
    host.row(1).requireViewById<View>(R.id.container).performClick()
    // Choosing a different province, Bali at index 1, clears the city answer, which belonged to
    // the old province.
    settleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.listView?.count == 2 }
    (latestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
    assertEquals("Bali", host.answers()["province"]?.value)
    assertEquals(null, host.answers()["city"])
  }

  @Test
  fun choicesRatingsBirthdaysPhonesAndQrCodesAreAnswered() {
    val host = open(
      program(
        question("sex", "Radio", "Sex", options = listOf("Female", "Male")), question("likes", "Checkbox", "Likes", options = listOf("Tea", "Coffee", "Milk")),
        question("stars", "Star", "Rating"), question("birthday", "Birthday", "Birthday"), question("phone", "Phone", "Phone"),
        question("code", "QR_Code", "Table code"),
      ).id,
    )
    (host.row(0).requireViewById<RadioGroup>(R.id.options).getChildAt(0) as RadioButton).performClick()
    // The checkbox question also places its options in the options container; picking the first
    // and third gives Tea;Milk, joined by a semicolon.
    val likes = host.row(1).requireViewById<RadioGroup>(R.id.options)
    likes.getChildAt(0).performClick()
    likes.getChildAt(2).performClick()
    // Setting the rating directly to 4f gives the answer 4, with no decimal part.
    host.row(2).requireViewById<RatingBar>(R.id.rating).rating = 4f
    // Day 31 of month 02 is rejected with a message; changing the day to 05 gives a valid
    // birthday, stored as yyyy-MM-dd.
    host.row(3).requireViewById<EditText>(R.id.etDay).setText("31")
    host.row(3).requireViewById<EditText>(R.id.etMonth).setText("02")
    host.row(3).requireViewById<EditText>(R.id.etYear).setText("1990")
    assertEquals("That date does not exist", host.row(3).requireViewById<TextView>(R.id.info).text.toString())
    host.row(3).requireViewById<EditText>(R.id.etDay).setText("05")
    // The phone answer loses its spaces and dashes but keeps the leading +.
    host.row(4).requireViewById<EditText>(R.id.etAnswer).setText("+62 812-3456-7890")
    // The QR row starts SCAN_ACTION and reads the code back from the SCAN_RESULT extra.
    val scan = host.pickFor(host.row(5).requireViewById(R.id.action), Intent().putExtra(FormAdapterHost.SCAN_RESULT, "TABLE-7"))
    assertEquals(FormAdapterHost.SCAN_ACTION, scan.action)
    settleUntil { host.answers()["code"] != null }
    val answers = host.answers()
    assertEquals(
      listOf("Female", "Tea;Milk", "4", "1990-02-05", "+6281234567890", "TABLE-7"),
      listOf("sex", "likes", "stars", "birthday", "phone", "code").map { answers[it]?.value },
    )
  }

  @Test
  fun sendingWithoutTheRequiredAnswersMarksTheRowsAndScrollsToTheFirst() {
    // Eight optional rows come before the required ninth, so the first missing answer lies far
    // enough down that the scroll view has to move.
    val rows = (1..8).map { question("q$it", "Text", "Question $it") } + question("city", "Text", "City", required = true)
    val host = open(program(*rows.toTypedArray()).id)
    // Submitting with the required row empty shows a toast, scrolls to that row and marks it with
    // the question's name followed by is required.
    host.requireViewById<Button>(R.id.btSubmit).performClick()
    assertEquals("Please complete the form", ShadowToast.getTextOfLatestToast())
    settleUntil { host.requireViewById<NestedScrollView>(R.id.scrollView).scrollY > 0 }
    assertEquals("City is required", host.row(8).requireViewById<TextView>(R.id.tvHelper).text.toString())
  }

  /** The row at position [from], bound again as a recycled row for position [to]. */
  @Suppress("UNCHECKED_CAST")
  private fun OpenMembershipActivity.rebind(from: Int, to: Int): View {
    val rows = requireViewById<RecyclerView>(R.id.recyclerView)
    // Calling bindViewHolder on the adapter, cast to accept any holder, rebinds the holder
    // directly as reuse would; it throws if no holder is bound at position from.
    val holder = rows.findViewHolderForAdapterPosition(from)!!
    (rows.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, to)
    return holder.itemView
  }

  @Test
  fun answersSurviveTheScreenBeingRebuilt() {
    val form = program(question("notes", "TextArea", "Notes"))
    // controller belongs to the base class and holds the activity just opened; its saved state
    // builds a fresh activity with the same intent.
    open(form.id).row(0).requireViewById<EditText>(R.id.etAnswer).setText("Oat milk, please")
    val state = Bundle().also { controller.saveInstanceState(it) }
    val rebuilt = Robolectric.buildActivity(OpenMembershipActivity::class.java, controller.intent).setup(state).get()
    // The rebuilt form loads its rows asynchronously, so the test waits for the list to have
    // children before reading the restored text.
    waitUntil { (rebuilt.findViewById<RecyclerView>(R.id.recyclerView)?.childCount ?: 0) > 0 }
    assertEquals("Oat milk, please", rebuilt.row(0).requireViewById<EditText>(R.id.etAnswer).text.toString())
  }
}
