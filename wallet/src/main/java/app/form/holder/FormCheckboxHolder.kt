/*
 * Every bind empties the options group and adds one CheckBox per option; RadioGroup enforces
 * exclusivity only among RadioButtons, so these boxes stay independent. Each toggle re-reads all
 * boxes and reports the checked texts in option order.
 */
package app.form.holder

import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RadioGroup
import androidx.core.view.children
import app.form.base.FormViewHolder
import app.form.model.FormQuestion
import androidx.core.view.ViewCompat
import com.eldarel.wallet.R

/** Any of the question's options, kept joined by ";"; none checked is no answer. */
class FormCheckboxHolder(
    onAnswer: (FormQuestion, FormQuestion.FormAnswer?) -> Unit,
    parent: ViewGroup,
) : FormViewHolder(onAnswer, inflateRow(parent, R.layout.form_choice)) {
    private val group = ViewCompat.requireViewById<RadioGroup>(itemView, R.id.options)

    override fun bind(model: FormQuestion, lastAnswer: FormQuestion.FormAnswer?, error: String?) {
        itemView.bindTitleAndError(model, error)
        val checked = lastAnswer?.value?.split(";").orEmpty()
        group.removeAllViews()
        model.options.forEach { option ->
            group.addView(CheckBox(itemView.context).apply {
                text = option
                // Checked state is set before the listener is attached, so restoring a saved
                // answer reports nothing.
                isChecked = option in checked
                isEnabled = !model.readOnly
                setOnCheckedChangeListener { _, _ ->
                    val value = group.children.filterIsInstance<CheckBox>().filter { it.isChecked }
                        .joinToString(";") { it.text }
                    itemView.showError(null)
                    // Checking "A" and "C" reports value "A;C" shown as "A, C"; unchecking the
                    // last box sends null.
                    onAnswer(model, value.takeIf { it.isNotEmpty() }?.let { FormQuestion.FormAnswer(it, it.replace(";", ", ")) })
                }
            })
        }
    }
}
