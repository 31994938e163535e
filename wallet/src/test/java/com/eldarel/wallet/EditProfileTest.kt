/*
 * Robolectric tests of the edit-profile screen, reached from MainActivity through its
 * btArchivedCard row. open waits for the main screen's name, clicks the row and waits until the
 * form has been filled from the stored user. Tests change the backend's account before open so the
 * form loads those values. They then type, click and save, and check field errors, toasts,
 * dialogs, the backend account, the user repository and the EditProfileViewModel. Photo tests open
 * the chooser and feed results back with receiveResult. idle drains the main looper so that work
 * posted by a click runs before the assertions.
 */
package com.eldarel.wallet

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.eldarel.wallet.ui.activities.MainActivity
import com.eldarel.wallet.ui.profile.edit.EditProfileViewModel
import com.google.android.material.textfield.TextInputLayout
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity
import repository.FileRepository
import java.io.File
import java.util.Calendar

/** The profile's edit screen, opened from the main screen by its (hidden) row. */
@RunWith(RobolectricTestRunner::class)
class EditProfileTest : WalletTest() {
  /**
   * Looks up the backend account for the signed-in token on every read; the !! fails the test once
   * the account has been removed.
   */
  private val account get() = backend.account(token)!!

  /**
   * By default it builds and sets up its own controller; a test passes one in when it needs the
   * controller later, for example to save state.
   */
  private fun open(controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()): MainActivity {
    val activity = controller.get()
    waitUntil { activity.requireViewById<TextView>(R.id.tvName).text.isNotEmpty() }
    activity.requireViewById<View>(R.id.btArchivedCard).performClick()
    // findViewById is used because the form's fields do not exist until the screen opens. The wait
    // ends when the first name has been filled in.
    waitUntil { activity.findViewById<TextView>(R.id.etFirstName)?.text?.isNotEmpty() == true }
    return activity
  }

  private fun Activity.text(id: Int) = requireViewById<TextView>(id).text.toString()

  /**
   * Returns null when the layout shows no error, which is how a passed check is asserted.
   */
  private fun Activity.error(id: Int) = requireViewById<TextInputLayout>(id).error?.toString()

  private fun Activity.type(id: Int, text: String) = requireViewById<TextView>(id).setText(text)

  /**
   * The model comes from the activity's ViewModelStore, and the tests read and set it as the
   * screen's own model.
   */
  private fun MainActivity.viewModel() = ViewModelProvider(this)[EditProfileViewModel::class.java]

  private fun Activity.click(id: Int) = requireViewById<View>(id).performClick()

  private fun Activity.save() {
    // idle runs the work the click posted before any assertion is made.
    click(R.id.btnSave)
    idle()
  }

  /** The chooser's row: 0 the camera, 1 the gallery. */
  private fun choosePhoto(activity: MainActivity, row: Int): Intent {
    // The camera permission is granted first so that the click opens the chooser rather than a
    // permission request.
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    activity.click(R.id.tilBirthdayIcon)
    idle()
    val chooser = latestDialog() as AlertDialog
    // A null view selects the row by position; the position is passed again as its id.
    chooser.listView.performItemClick(null, row, row.toLong())
    // Takes, and so consumes, the intent the chosen row started for a result.
    return shadowOf(activity).nextStartedActivityForResult.intent
  }

  /**
   * True only when the latest dialog has a non-empty standard message view.
   */
  private fun messageShown() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.isNotEmpty() == true

  private fun idle() = ShadowLooper.idleMainLooper()

  /**
   * Real image bytes from a drawable resource, used as the content of camera and gallery files.
   */
  private fun image(): ByteArray = app.resources.openRawResource(R.drawable.img_success).use { it.readBytes() }

  @Test
  fun theFormShowsTheStoredUserAndLocksItsEmailAndBirthday() {
    account.gender = "female"
    // Stored birthdays have the form year-month-day without zero padding; "1990-1-15" is shown as
    // "15 Jan 1990".
    account.birthday = "1990-1-15"
    val activity = open()
    assertEquals("Dewi Lestari", activity.text(R.id.etFirstName))
    assertEquals("dewi@mail.example", activity.text(R.id.etEmail))
    assertTrue(activity.requireViewById<RadioButton>(R.id.rbFemale).isChecked)
    assertEquals("15 Jan 1990", activity.text(R.id.etBirthday))
    assertEquals(app.getString(R.string.go_expense_information), activity.text(R.id.tv_toolbar_title))
    // a valid stored email and a stored birthday are locked
    assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.vEmailDisabled).visibility)
    assertFalse(activity.requireViewById<View>(R.id.etEmail).isEnabled)
    assertEquals(app.getString(R.string.optional_add_email), activity.text(R.id.tvEmailLabel))
    assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.vBDayEnabled).visibility)
    assertFalse(activity.requireViewById<View>(R.id.etBirthday).isEnabled)
    // no photo: the placeholder
    val photo = activity.requireViewById<android.widget.ImageView>(R.id.ivPhotoProfile)
    assertEquals(R.drawable.ic_profile_placeholder, shadowOf(photo.drawable).createdFromResId)
    // The screen view is recorded as an analytics log line under the tag "Analytics".
    assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg == "view_edit_profile" })
  }

  @Test
  fun theBirthdayIsPickedAndTheProfileSavedShowsOnTheProfile() {
    // With no stored email the email field stays editable and its label is the plain email string.
    account.email = null
    val activity = open()
    assertTrue(activity.requireViewById<View>(R.id.etEmail).isEnabled)
    assertEquals(app.getString(R.string.email), activity.text(R.id.tvEmailLabel))

    activity.click(R.id.etBirthday)
    val picker = latestDialog() as DatePickerDialog
    val today = Calendar.getInstance()
    // The picker opens 25 years before the current year and cannot go past today.
    assertEquals(today[Calendar.YEAR] - 25, picker.datePicker.year)
    assertTrue(picker.datePicker.maxDate <= System.currentTimeMillis())
    // The month is zero-based: 1999, 2, 5 is 5 March, shown as "05 Mar 1999" and sent as
    // "1999-3-5".
    picker.updateDate(1999, 2, 5)
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idle()
    assertEquals("05 Mar 1999", activity.text(R.id.etBirthday))

    // the name keeps only letters and spaces
    activity.type(R.id.etFirstName, "Dewi Ayu 2")
    activity.type(R.id.etEmail, "ayu@mail.example")
    activity.click(R.id.rbMale)
    activity.save()
    // A successful save closes the screen, so btnSave leaves the view tree.
    waitUntil { activity.findViewById<View>(R.id.btnSave) == null }
    assertEquals(app.getString(R.string.edit_profile_success), ShadowToast.getTextOfLatestToast())
    // "Dewi Ayu 2" is sent as "Dewi Ayu": the digit is dropped and so is the space that was left
    // before it.
    assertEquals(listOf("Dewi Ayu", "ayu@mail.example", "male", "1999-3-5"), listOf(account.name, account.email, account.gender, account.birthday))
    assertEquals("1999-3-5", runBlocking { app.userRepo.getCurrentUser() }!!.birthday)
    // The main screen's name follows the saved profile.
    waitUntil { activity.text(R.id.tvName) == "Dewi Ayu" }
  }

  @Test
  fun eachFailedCheckMarksItsFieldAndNothingIsSent() {
    account.email = null
    val activity = open()
    // A name of only a space counts as empty.
    activity.type(R.id.etFirstName, " ")
    activity.type(R.id.etEmail, "")
    activity.save()
    assertEquals(app.getString(R.string.empty_first_name), activity.error(R.id.tilFirstName))
    // the format check comes last: a blank email is an invalid one
    assertEquals(app.getString(R.string.invalid_email), activity.error(R.id.tilEmail))
    assertEquals(app.getString(R.string.empty_birthday), activity.error(R.id.tilBirthday))
    // A missing gender has no field to mark, so it is reported as a toast.
    assertEquals(app.getString(R.string.empty_gender), ShadowToast.getTextOfLatestToast())

    // every field right but no gender
    activity.viewModel().postBirthdayInfo("15 Jan 1990", "1990-1-15")
    activity.type(R.id.etFirstName, "Dewi")
    // An address with no dot in its domain still fails the format check.
    activity.type(R.id.etEmail, "dewi@mail")
    activity.save()
    assertEquals(app.getString(R.string.invalid_email), activity.error(R.id.tilEmail))
    activity.type(R.id.etEmail, "dewi@mail.example")
    // The toast is cleared so that the next assertion can only see a toast from the next save.
    ShadowToast.reset()
    activity.save()
    assertNull(activity.error(R.id.tilEmail))
    assertEquals(app.getString(R.string.empty_gender), ShadowToast.getTextOfLatestToast())
    // The backend account is unchanged, so no request was sent.
    assertEquals("Dewi Lestari", account.name)
  }

  @Test
  fun aRefusedSaveShowsTheBackendsMessage() {
    account.gender = "male"
    account.birthday = "1990-1-15"
    val activity = open()
    // Removing the account makes the backend refuse the save. The screen stays open and shows the
    // backend's message.
    backend.accounts.remove(token)
    activity.save()
    waitUntil { messageShown() }
    assertEquals("Your session has ended, please sign in again", latestDialogMessage())
    assertTrue(activity.findViewById<View>(R.id.btnSave) != null)
  }

  @Test
  fun aCameraPhotoIsUploadedShownAndSaved() {
    account.gender = "male"
    account.birthday = "1990-1-15"
    val activity = open()
    val capture = choosePhoto(activity, 0)
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
    @Suppress("DEPRECATION")
    val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
    assertEquals("com.eldarel.wallet.fileprovider", output.authority)
    // the camera writes into the file given to it
    val viewModel = activity.viewModel()
    viewModel.profileImageFile!!.writeBytes(image())
    // The result carries no data intent, so the screen has to read the file it gave the camera.
    shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null)
    // photoUrl is set only after the upload finishes, and its path points to a non-empty local
    // file.
    waitUntil { viewModel.photoUrl != null }
    val url = viewModel.photoUrl!!
    assertTrue(File(Uri.parse(url).path!!).length() > 0)

    activity.save()
    // Saving sends the uploaded URL as the account's photo.
    waitUntil { account.photoUrl != null }
    assertEquals(url, account.photoUrl)
  }

  @Test
  fun aGalleryImageThatCannotBeUploadedSaysSo() {
    val activity = open()
    // the bucket's folder cannot be made
    File(app.filesDir, "s3").writeText("")
    val pick = choosePhoto(activity, 1)
    assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
    // The gallery answer is a file Uri placed in the result intent's data.
    val file = File(app.cacheDir, "gallery.png").apply { writeBytes(image()) }
    shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    waitUntil { messageShown() }
    assertEquals(app.getString(R.string.edit_profile_photo_error), latestDialogMessage())
    // A failed upload leaves photoUrl null, so no photo would be saved.
    assertNull(activity.viewModel().photoUrl)
  }

  @Test
  fun withoutTheCameraPermissionItIsAskedAndAPermanentDenialOpensTheSettings() {
    val activity = open()
    // Without the permission the click asks for CAMERA instead of opening the chooser.
    activity.click(R.id.tilBirthdayIcon)
    val request = shadowOf(activity).lastRequestedPermission
    assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
    // The screen treats this denial as permanent and starts the settings dialog holder activity
    // for a result.
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
    val settings = shadowOf(activity).nextStartedActivityForResult.intent
    assertEquals(AppSettingsDialogHolderActivity::class.java.name, settings.component!!.className)
  }

  @Test
  fun imagesAreCompressedUnderTheLimitOrRefused() {
    val bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)
    val repository = FileRepository()
    // A 40 by 40 bitmap fits under a 10,000,000-byte limit, giving a non-empty file within that
    // limit.
    val saved = repository.compressImage(app, bitmap, null, 10_000_000)
    assertEquals(FileRepository.SaveStatus.SAVE_SUCCESS, saved.status)
    assertTrue(saved.file!!.length() in 1..10_000_000)
    // No encoding of the bitmap fits in 1 byte, so the status is SAVE_EXCEED_SIZE and no file is
    // returned.
    val refused = repository.compressImage(app, bitmap, null, 1)
    assertEquals(FileRepository.SaveStatus.SAVE_EXCEED_SIZE, refused.status)
    assertNull(refused.file)
  }

  @Test
  fun goingBackWithTextAsksFirst() {
    val activity = open()
    // Going back from a filled form shows the exit confirmation first.
    activity.onBackPressedDispatcher.onBackPressed()
    val confirm = latestDialog() as AlertDialog
    assertEquals(app.getString(R.string.exit_confirmation), latestDialogMessage())
    // The negative button keeps the screen open; the positive button on the second try closes it.
    confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
    idle()
    assertTrue(activity.findViewById<View>(R.id.btnSave) != null)
    activity.onBackPressedDispatcher.onBackPressed()
    (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    waitUntil { activity.findViewById<View>(R.id.btnSave) == null }
  }

  @Test
  fun aRecreatedScreenKeepsWhatWasEntered() {
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity = open(controller)
    activity.type(R.id.etFirstName, "Ayu")
    activity.click(R.id.rbFemale)
    val viewModel = activity.viewModel()
    viewModel.photoUrl = "file:///photo.jpg"
    viewModel.profileImageFile = File(app.cacheDir, "camera.jpg")
    viewModel.postBirthdayInfo("05 Mar 1999", "1999-3-5")
    idle()

    val state = Bundle()
    // The activity is paused and stopped before its state is saved into the bundle, as Android
    // does when leaving a screen.
    controller.pause().stop().saveInstanceState(state)
    // A separately built activity has a new ViewModelStore, so the model values checked below can
    // only come back through the saved state.
    val restored = Robolectric.buildActivity(MainActivity::class.java).setup(state).get()
    waitUntil { restored.findViewById<TextView>(R.id.etFirstName)?.text?.isNotEmpty() == true }
    assertEquals("Ayu", restored.text(R.id.etFirstName))
    assertTrue(restored.requireViewById<RadioButton>(R.id.rbFemale).isChecked)
    assertEquals("05 Mar 1999", restored.text(R.id.etBirthday))
    val restoredModel = restored.viewModel()
    assertEquals("file:///photo.jpg", restoredModel.photoUrl)
    assertEquals(File(app.cacheDir, "camera.jpg"), restoredModel.profileImageFile)
  }
}
