/*
 * Fragment helpers for photos, back navigation and messages. To take a photo, make a file with
 * createImageFile and launch createCameraLauncher's launcher with it. The launcher shares the file
 * with the camera through the FileProvider and returns its URI on success. The launchers go
 * through registerForActivityResult, so they must be created no later than onCreate, for instance
 * as fields. setupExitConfirmation takes over back presses while the view lives and hands them
 * back to the dispatcher once the user chooses to leave.
 */
package com.eldarel.wallet.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.widget.EditText
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.annotation.StringRes
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.eldarel.wallet.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import helpers.KeyboardUtils
import java.io.File
import java.io.IOException

/** Takes a photo into the file it is launched with; the result is the photo's URI, or null when none was taken. */
fun createCameraLauncher(fragment: Fragment, onResult: (Uri?) -> Unit): ActivityResultLauncher<File> =
    fragment.registerForActivityResult(object : ActivityResultContract<File, Uri?>() {
        // The URI handed to the camera, kept so parseResult can return it, since the photo is
        // written to this URI and not returned in the result intent.
        private var output: Uri? = null

        override fun createIntent(context: Context, input: File): Intent {
            // The authority is the package name plus .fileprovider and must match the manifest's
            // FileProvider; getUriForFile throws for a file outside the provider's shared paths.
            output = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", input)
            return Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }

        // Any code but RESULT_OK, such as a cancel, gives null, even though the empty file already
        // exists.
        override fun parseResult(resultCode: Int, intent: Intent?) = output.takeIf { resultCode == Activity.RESULT_OK }
    }, onResult)

/** Picks an image of the gallery (launched with any number); the result is its URI, or null when none was picked. */
fun createGalleryLauncher(fragment: Fragment, onResult: (Uri?) -> Unit): ActivityResultLauncher<Int> =
    fragment.registerForActivityResult(object : ActivityResultContract<Int, Uri?>() {
        override fun createIntent(context: Context, input: Int) = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")

        // The picked image's URI comes back as the result intent's data; a cancel gives null.
        override fun parseResult(resultCode: Int, intent: Intent?) = intent?.data.takeIf { resultCode == Activity.RESULT_OK }
    }, onResult)

/** A new empty file for a photo, in the cache folder the FileProvider shares (res/xml/file_paths.xml). */
fun createImageFile(context: Context): File? = try {
    // The result of mkdirs is ignored: if the folder cannot be made, createTempFile throws
    // IOException and null is returned.
    val folder = File(context.cacheDir, "images").apply { mkdirs() }
    // createTempFile adds a random part to the prefix, so two files made in the same millisecond
    // still get different names.
    File.createTempFile("JPEG_${System.currentTimeMillis()}_", ".jpg", folder)
} catch (e: IOException) {
    null
}

fun Fragment.hideKeyboard() = KeyboardUtils.hideKeyboard(activity)

/** Goes back as the back button does. */
fun Fragment.navigateBack() = requireActivity().onBackPressedDispatcher.onBackPressed()

/** A read-only field shows its text and takes clicks, but no typing. */
fun EditText.setReadOnly(readOnly: Boolean) {
    // Without focus the field cannot be typed in, yet click listeners still fire; false restores
    // typing.
    isFocusable = !readOnly
    isFocusableInTouchMode = !readOnly
    isCursorVisible = !readOnly
}

/** While the screen's view lives, going back asks to confirm first whenever hasInput() holds; onLeave leaves. */
fun Fragment.setupExitConfirmation(onLeave: (() -> Unit)? = null, hasInput: () -> Boolean) {
    val dispatcher = requireActivity().onBackPressedDispatcher
    // viewLifecycleOwner ties the callback to the view: this must be called after the view is
    // made, and the callback is removed when the view is destroyed.
    dispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // With no input, back leaves at once, with no dialog.
            if (!hasInput()) return leave()
            MaterialAlertDialogBuilder(requireContext())
                .setMessage(R.string.exit_confirmation)
                .setPositiveButton(R.string.yes) { _, _ -> leave() }
                .setNegativeButton(R.string.no, null)
                .show()
        }

        private fun leave() {
            // Disabling first lets the dispatcher pass the next back press on, instead of coming
            // back here; the callback stays disabled afterwards.
            isEnabled = false
            // When onLeave is given only it runs, because its invoke returns a non-null Unit;
            // otherwise the back press is sent again.
            onLeave?.invoke() ?: dispatcher.onBackPressed()
        }
    })
}

/** The message in a dialog with an OK button. */
fun Fragment.showError(@StringRes message: Int) = showMessage(getString(message))

/** The message in a toast, which stays when the screen closes. */
fun Fragment.showMessage(@StringRes message: Int) = Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
