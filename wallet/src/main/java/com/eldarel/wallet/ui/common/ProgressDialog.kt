/*
 * Shows a message beside an indeterminate ProgressBar in a dialog fragment; newInstance is the way
 * to make one.
 */
package com.eldarel.wallet.ui.common

import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** A spinner with the message it is made with, while work goes on. */
class ProgressDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = MaterialAlertDialogBuilder(requireContext())
        .setMessage(requireArguments().getString(MESSAGE))
        .setView(ProgressBar(requireContext()))
        .create()

    companion object {
        private const val MESSAGE = "message"

        // The message goes in arguments so that a recreated dialog shows it again. An instance
        // made without newInstance throws in onCreateDialog.
        fun newInstance(message: String) = ProgressDialog().apply { arguments = Bundle().apply { putString(MESSAGE, message) } }
    }
}
