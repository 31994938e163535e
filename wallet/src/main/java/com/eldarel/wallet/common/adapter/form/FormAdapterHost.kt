/*
 * Connects a form's rows to Activity Result launchers and turns each launcher's output into a
 * FormResult. A row starts a picker through launchPickerForForm or setFormAndLaunchMap, which
 * first records the question in pending. The launcher's callback reads pending back, builds the
 * result and passes it to deliver. It builds the result by uploading a file or photo, taking the
 * scanner's text, or locating the device. deliver hands the result to the fragment's FormAdapter
 * and to resultFlow. The launchers are registered as the host is constructed, so it must be built
 * while its fragment is being created, at the latest in onCreate.
 */
package com.eldarel.wallet.common.adapter.form

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.form.base.FormFragment
import app.form.model.FormQuestion
import app.form.model.FormQuestion.FieldType
import app.form.result.FormAnswerResult
import app.form.result.FormResult
import app.form.result.FormResultState
import com.eldarel.wallet.R
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.ui.common.BaseFragment
import com.eldarel.wallet.utils.setupExitConfirmation
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import repository.FileRepository
import repository.LocationRepository

/**
 * What a form's rows need from the screen that shows them: its fragment, the pickers that answer a row from
 * outside the form (a file, a photo, a video, a scanned QR code, the place the device is at), and the check of
 * the answers before they are sent. Files are uploaded to the backend, and a row's answer is their address.
 */
class FormAdapterHost(val fragment: Fragment, val type: FormType) {

    enum class FormType { CUSTOMER, OPEN_MEMBERSHIP, PRE_REGISTRATION }

    /** A row that takes the result of a picker started for its question. */
    interface OnFormResultListener {
        fun handleResult(host: FormAdapterHost, form: FormQuestion, result: FormResult)
    }

    sealed class ValidationResult {
        object Valid : ValidationResult()

        /** errors: each unanswered row's message; viewPosition: the first such row. */
        class Invalid(
            val errors: Map<FormQuestion, String>,
            val viewPosition: Int,
            val message: String,
        ) : ValidationResult()
    }

    /**
     * There is no replay and room for 8 unread results. tryEmit in deliver never waits: a result
     * emitted with no collector, or while 8 already wait, is lost to the flow, though the row
     * still gets it.
     */
    private val results = MutableSharedFlow<FormResult>(extraBufferCapacity = 8)

    /** Each result a picker brings to a row, as it arrives. */
    val resultFlow: Flow<FormResult> = results

    /**
     * Until setAnswerProvider is called, validate sees no answers, so every required row fails.
     */
    private var answerProvider: () -> Map<FormQuestion, FormQuestion.FormAnswer?> = { emptyMap() }

    /** The question a picker was started for, which its result answers. */
    private var pending: FormQuestion? = null

    /**
     * GetContent gives null when the user backs out, and then nothing is delivered.
     */
    private val filePicker = fragment.registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val question = pending ?: return@registerForActivityResult
        if (uri != null) upload(question) { readFile(fragment.requireContext(), uri) }
    }

    /**
     * TakePicturePreview returns a small preview Bitmap, not a full-size photo. It is sent as JPEG
     * at quality 90 under the name photo.jpg, and a cancelled capture delivers nothing.
     */
    private val camera = fragment.registerForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        val question = pending ?: return@registerForActivityResult
        if (bitmap != null) upload(question) {
            "photo.jpg" to ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        }
    }

    /** The app holds the camera permission, so the camera app may be started only once it is granted. */
    private val cameraPermission = fragment.registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) camera.launch(null)
    }

    /**
     * The scanned text is both the answer's value and its label; a result without the SCAN_RESULT
     * extra delivers nothing.
     */
    private val scanner = fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val question = pending ?: return@registerForActivityResult
        result.data?.getStringExtra(SCAN_RESULT)?.let { deliver(question, FormAnswerResult.FormAnswerSuccess(question, FormQuestion.FormAnswer(it, it))) }
    }

    /**
     * Unlike the camera's, a refused location permission is delivered, as a Failure carrying a
     * SecurityException.
     */
    private val locationPermission = fragment.registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        val question = pending ?: return@registerForActivityResult
        if (granted) locate(question) else deliver(question, FormResultState.Failure(SecurityException(fragment.getString(R.string.error_location_permission))))
    }

    /** The screen's current answers, which validate reads unless it is given others. */
    fun setAnswerProvider(provider: () -> Map<FormQuestion, FormQuestion.FormAnswer?>) {
        answerProvider = provider
    }

    /** Each required row that the form shows needs a valid, non-blank answer. */
    fun validate(
        list: List<FormQuestion>,
        answers: Map<FormQuestion, FormQuestion.FormAnswer?> = answerProvider(),
    ): ValidationResult {
        // Hidden rows are dropped unless required, so a hidden required row is still checked. Only
        // required rows can fail, and a blank value or an answer marked invalid counts as
        // unanswered.
        val shown = list.filter { !it.isHidden || it.isRequired }
        // Insertion order follows shown, so the first key is the first failing row on the form.
        val errors = LinkedHashMap<FormQuestion, String>()
        for (question in shown) {
            val answer = answers[question]
            if (question.isRequired && (answer == null || answer.value.isBlank() || !answer.isValid)) {
                errors[question] = fragment.getString(R.string.error_field_required, question.title)
            }
        }
        if (errors.isEmpty()) return ValidationResult.Valid
        // viewPosition indexes shown, not list. With list [hidden optional A, required unanswered
        // B], shown is [B] and the position is 0.
        return ValidationResult.Invalid(errors, shown.indexOf(errors.keys.first()), fragment.getString(R.string.error_form_incomplete))
    }

    /** A photo or ID card from the camera, a video, a QR code from a scanner app, pictures from the device (a File row takes one). */
    fun launchPickerForForm(question: FormQuestion) {
        // pending is replaced by each launch and never cleared after delivery. A second launch
        // before the first picker returns makes that picker's result answer the second question.
        pending = question
        when (question.type) {
            // Both photo types pass the permission request first, and a refusal delivers nothing;
            // a File row and any other type pick an image.
            FieldType.TakePhoto, FieldType.KTP -> cameraPermission.launch(Manifest.permission.CAMERA)
            FieldType.QR_Code -> scanner.launch(Intent(SCAN_ACTION))
            FieldType.Video -> filePicker.launch("video/*")
            else -> filePicker.launch("image/*")
        }
    }

    /** The place the device is at, with its address, answers the question. */
    fun setFormAndLaunchMap(question: FormQuestion) {
        pending = question
        val context = fragment.requireContext()
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locate(question)
        } else {
            locationPermission.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    @Suppress("DEPRECATION")
    private fun locate(question: FormQuestion) {
        val context = fragment.requireContext()
        // lifecycleScope cancels this when the fragment is destroyed, and then nothing is
        // delivered; deliver itself runs back on the main thread.
        fragment.lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                try {
                    // Any result from the repository other than Success ends as the no-location
                    // error.
                    val location = ((context.applicationContext as TadaApp).locationRepository.getLocation() as? LocationRepository.Result.Success)
                        ?.location ?: throw IOException(context.getString(R.string.error_no_location))
                    // Geocoder returns at most one address here. It throws IOException when the
                    // service cannot be reached, which the catch turns into a Failure like the two
                    // errors above.
                    val address = (context.applicationContext as TadaApp).geocoder.getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()
                        ?: throw IOException(context.getString(R.string.error_no_address))
                    FormResultState.Success(location.latitude to location.longitude, address.getAddressLine(0))
                } catch (e: IOException) {
                    FormResultState.Failure(e)
                }
            }
            deliver(question, result)
        }
    }

    /** Uploads the file that read gives (its name and bytes); its address answers the question. */
    private fun upload(question: FormQuestion, read: () -> Pair<String, ByteArray>) {
        val context = fragment.requireContext()
        val files = (context.applicationContext as TadaApp).fileRepository
        fragment.lifecycleScope.launch {
            val result = try {
                // Reading and writing the temp file run on IO. The extension comes from the name
                // after its last dot, so scan.pdf gives .pdf and a name with no dot gives .bin.
                val (name, file) = withContext(Dispatchers.IO) {
                    val (name, bytes) = read()
                    name to File.createTempFile("form_", ".${name.substringAfterLast('.', "bin")}", context.cacheDir).apply { writeBytes(bytes) }
                }
                // uploadImage reports through a callback, and CompletableDeferred keeps only the
                // first value passed. If that first value is Loading, the coroutine ends without
                // delivering anything.
                val own = CompletableDeferred<FileRepository.ImageResult>()
                files.uploadImage(context, file, FileRepository.ImageType.FORM_FILE) { own.complete(it) }
                // The uploaded file's url becomes the answer's value, and the original file name
                // becomes its label.
                when (val uploaded = own.await()) {
                    is FileRepository.ImageResult.Success -> FormAnswerResult.FormAnswerSuccess(question, FormQuestion.FormAnswer(uploaded.url, name))
                    is FileRepository.ImageResult.Failure -> FormAnswerResult.Failure.FormAnswerError(uploaded.error)
                    FileRepository.ImageResult.Loading -> return@launch
                }
            } catch (e: IOException) {
                FormAnswerResult.Failure.FormAnswerError(e)
            }
            deliver(question, result)
        }
    }

    private fun readFile(context: Context, uri: Uri): Pair<String, ByteArray> {
        // The display name comes from the content provider; without it the last path segment is
        // used, then "file".
        val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment ?: "file"
        // The whole file is read into memory; a provider that opens no stream raises IOException,
        // which upload catches.
        val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: throw IOException("$uri cannot be read")
        return name to bytes
    }

    /** Hands a picker's result to the row of its question (a FormFragment's or a BaseFragment's form), and to resultFlow. */
    private fun deliver(form: FormQuestion, result: FormResult) {
        // A FormFragment's formAdapter is tried first, then a BaseFragment's adapter if it is a
        // FormAdapter; with neither, only resultFlow gets the result.
        val adapter = (fragment as? FormFragment)?.formAdapter ?: (fragment as? BaseFragment)?.adapter() as? FormAdapter
        adapter?.handleIntentResult(form, result)
        results.tryEmit(result)
    }

    /** Back leaves the screen through onConfirm; when the form has answers, only once the user confirms. */
    fun confirmWithAnswers(onConfirm: () -> Unit, answers: () -> Map<FormQuestion, FormQuestion.FormAnswer?>) =
        fragment.setupExitConfirmation(onConfirm) { answers().values.any { !it?.value.isNullOrBlank() } }

    companion object {
        /** The scanning intent of barcode scanner apps, and the extra of their result. */
        const val SCAN_ACTION = "com.google.zxing.client.android.SCAN"
        const val SCAN_RESULT = "SCAN_RESULT"
    }
}
