/*
 * Recreates one RadioButton per option on every bind and reports the tapped option as both value
 * and display text.
 */
package app.form.holder

import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import app.form.base.FormViewHolder
import app.form.model.FormQuestion
import androidx.core.view.ViewCompat
import com.eldarel.wallet.R

/** One of the question's options. */
class FormRadioHolder(
    onAnswer: (FormQuestion, FormQuestion.FormAnswer?) -> Unit,
    parent: ViewGroup,
) : FormViewHolder(onAnswer, inflateRow(parent, R.layout.form_choice)) {
    private val group = ViewCompat.requireViewById<RadioGroup>(itemView, R.id.options)

    override fun bind(model: FormQuestion, lastAnswer: FormQuestion.FormAnswer?, error: String?) {
        itemView.bindTitleAndError(model, error)
        // Detached before rebuilding, and the new listener is attached only after the checks are
        // restored, so binding reports no answer.
        group.setOnCheckedChangeListener(null)
        group.removeAllViews()
        model.options.forEach { option ->
            group.addView(RadioButton(itemView.context).apply {
                // RadioGroup tracks checking by id; unique generated ids make the buttons
                // exclusive and let the listener find the tapped one.
                id = android.view.View.generateViewId()
                text = option
                // Matched on exact text; a stored value not among the options leaves none checked.
                isChecked = option == lastAnswer?.value
                isEnabled = !model.readOnly
            })
        }
        group.setOnCheckedChangeListener { _, checkedId ->
            val option = group.findViewById<RadioButton>(checkedId)?.text?.toString() ?: return@setOnCheckedChangeListener
            itemView.showError(null)
            onAnswer(model, FormQuestion.FormAnswer(option, option))
        }
    }
}
