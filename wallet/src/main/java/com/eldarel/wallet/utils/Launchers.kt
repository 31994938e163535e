/*
 * Wraps the AndroidX Activity Result API and a few fragment chores: permission requests that check
 * the outcome again before running a callback, an image document picker, a background check that a
 * URI decodes as an image, and results sent to the activity's fragment manager. Several functions
 * only forward to helpers in ViewUtils.kt. Launchers must be registered before the fragment is
 * started, typically as field initializers.
 */
package com.eldarel.wallet.utils

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import permissions.PermissionUtils

/** A new empty file for a photo (createImageFile). */
fun Context.createImageFile(): File? = createImageFile(this)

/**
 * Forwards to Fragment.showToast, so the text shows as a long toast.
 */
fun Fragment.toast(message: String) = showToast(message)

/** The error's message in a dialog with an OK button. */
fun Fragment.showErrorDialog(message: String) = showMessage(message)

/** Asks for the permissions; onGranted runs once all are held, otherwise the rationale shows. */
fun Fragment.requestPermissions(
    allPermissions: List<String>,
    onGranted: () -> Unit,
    @StringRes rationale: Int,
): ActivityResultLauncher<Array<String>> = registerPermissionLauncher(this, allPermissions, onGranted, rationale)

/** Asks for the permissions; onGranted runs once all are held, otherwise the denied message shows. */
fun registerPermissionLauncher(
    fragment: Fragment,
    permissions: List<String>,
    onGranted: () -> Unit,
    @StringRes deniedMessage: Int,
): ActivityResultLauncher<Array<String>> =
    fragment.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        // The contract's result map is ignored; PermissionUtils is asked about every permission in
        // the registered list instead.
        if (PermissionUtils.hasPermissions(fragment.requireContext(), *permissions.toTypedArray())) onGranted()
        else Toast.makeText(fragment.requireContext(), deniedMessage, Toast.LENGTH_LONG).show()
    }

/** Picks an image file (launched with any number); the result is its URI, or null when none was picked. */
fun registerDocumentPicker(fragment: Fragment, onResult: (Uri?) -> Unit): ActivityResultLauncher<Int> =
    fragment.registerForActivityResult(object : ActivityResultContract<Int, Uri?>() {
        private val open = ActivityResultContracts.OpenDocument()

        // The Int input is never read; every launch offers files of any image MIME type.
        override fun createIntent(context: Context, input: Int) = open.createIntent(context, arrayOf("image/*"))

        // Yields the picked URI on RESULT_OK and null otherwise.
        override fun parseResult(resultCode: Int, intent: android.content.Intent?) = open.parseResult(resultCode, intent)
    }, onResult)

/** Whether the URI holds an image that can be read. */
suspend fun Context.isValidImage(uri: Uri): Boolean = withContext(Dispatchers.IO) {
    // Only the header is read: outWidth and outHeight are filled and no pixels are allocated.
    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    // runCatching swallows a failed open; a null stream or undecodable data leaves both sizes
    // non-positive, so the result is false.
    runCatching { contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) } }
    options.outWidth > 0 && options.outHeight > 0
}

/** A result to the activity's fragment manager, where the activity listens. */
fun Fragment.sendFragmentResult(requestKey: String, result: Bundle) =
    requireActivity().supportFragmentManager.setFragmentResult(requestKey, result)
