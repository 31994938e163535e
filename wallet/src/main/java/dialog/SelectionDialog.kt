/*
 * Lists options for a single choice and reports the one picked.
 */
package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.form.model.FormQuestion
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** The question's first count options to choose one from; current is checked. */
class SelectionDialog(
    private val current: String,
    private val question: FormQuestion,
    private val count: Int,
    private val onSelect: (String) -> Unit,
) : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A count larger than the list takes all of it; a negative count throws.
        val options = question.options.take(count).toTypedArray()
        return MaterialAlertDialogBuilder(requireContext())
            .setTitle(question.title)
            .setSingleChoiceItems(options, options.indexOf(current)) { dialog, which ->
                onSelect(options[which])
                // A single-choice list does not close by itself on a pick.
                dialog.dismiss()
            }
            .create()
    }
}
