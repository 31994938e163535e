/*
 * Shows a title and a message with OK and Cancel, each running the callback passed to newInstance.
 * Both buttons also dismiss the dialog, as AlertDialog buttons do.
 */
package com.eldarel.wallet.ui.home.detail.perk.detail.survey.here

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.eldarel.wallet.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** A warning with a title and a message; the positive button acts on it, the negative one closes it. */
class WarningDialog : DialogFragment() {
    /**
     * The callbacks are fields rather than arguments because a Bundle cannot hold a lambda; both
     * default to doing nothing.
     */
    private var onPositive: () -> Unit = {}
    private var onNegative: () -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(requireArguments().getString(TITLE))
            .setMessage(requireArguments().getString(MESSAGE))
            .setPositiveButton(R.string.ok) { _, _ -> onPositive() }
            .setNegativeButton(R.string.cancel) { _, _ -> onNegative() }
            .create()

    companion object {
        private const val TITLE = "title"
        private const val MESSAGE = "message"

        fun newInstance(title: String, message: String, onPositive: () -> Unit, onNegative: () -> Unit) = WarningDialog().apply {
            // The title and message go in arguments, which the FragmentManager keeps across
            // recreation.
            arguments = Bundle().apply {
                putString(TITLE, title)
                putString(MESSAGE, message)
            }
            this.onPositive = onPositive
            this.onNegative = onNegative
        }
    }
}
