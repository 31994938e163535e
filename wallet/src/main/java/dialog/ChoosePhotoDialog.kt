/*
 * Offers camera and gallery in a list and runs the matching callback.
 */
package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.eldarel.wallet.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** Asks where a photo comes from: the camera or the gallery. */
class ChoosePhotoDialog(
    private val onCamera: () -> Unit = {},
    private val onGallery: () -> Unit = {},
) : DialogFragment() {
    // Item 0 is the camera and item 1 the gallery, in the array's order; picking either closes the
    // list, as an items dialog does.
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.choose_photo)
            .setItems(arrayOf(getString(R.string.camera), getString(R.string.gallery))) { _, which ->
                if (which == 0) onCamera() else onGallery()
            }
            .create()
}
