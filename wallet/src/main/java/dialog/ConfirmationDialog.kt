/*
 * Builds a yes/no dialog from a Builder that create fills through a lambda. The Builder is held in
 * a field, not in the fragment's arguments, so only create sets it.
 */
package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** Asks the user to confirm an action: onPositive runs on yes, onNegative gets the dialog on no. */
class ConfirmationDialog : DialogFragment() {
    class Builder {
        /** The kind of confirmation, as the screen names it. */
        var type: Int = 0
        var title: String = ""
        var message: String = ""
        var positiveText: String = ""
        var negativeText: String = ""
        var onPositive: () -> Unit = {}
        var onNegative: (Dialog) -> Unit = {}
    }

    /**
     * Replaced by create; a dialog made with the plain constructor shows empty texts and does
     * nothing on either button.
     */
    private var builder = Builder()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The actions do not outlive the screen that gave them, so a recreated dialog closes.
        if (savedInstanceState != null) dismiss()
        return MaterialAlertDialogBuilder(requireContext())
            .setTitle(builder.title)
            .setMessage(builder.message)
            .setPositiveButton(builder.positiveText) { _, _ -> builder.onPositive() }
            .setNegativeButton(builder.negativeText) { dialog, _ -> builder.onNegative(dialog as Dialog) }
            .create()
    }

    companion object {
        /**
         * Runs build on a fresh Builder, as in create { title = "Delete?"; onPositive = { delete()
         * } }.
         */
        fun create(build: Builder.() -> Unit) = ConfirmationDialog().apply { builder = Builder().apply(build) }
    }
}
