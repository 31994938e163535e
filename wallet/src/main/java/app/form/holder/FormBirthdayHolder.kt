/*
 * Connects the birthday widget to a question through its listener: only onDateValid produces an
 * answer, while an invalid or unfinished date reports null, so the question counts as unanswered
 * until the date is complete.
 */
package app.form.holder

import android.view.ViewGroup
import app.core.ExtraInfoCodec
import app.form.base.FormViewHolder
import app.form.model.FormQuestion
import androidx.core.view.ViewCompat
import com.eldarel.wallet.R
import com.eldarel.wallet.common.widget.BirthdayInputTextView

/** A date of birth typed as day, month and year, kept as yyyy-MM-dd once it is a real date. */
class FormBirthdayHolder(
    onAnswer: (FormQuestion, FormQuestion.FormAnswer?) -> Unit,
    parent: ViewGroup,
) : FormViewHolder(onAnswer, inflateRow(parent, R.layout.form_birthday)) {
    private val input = ViewCompat.requireViewById<BirthdayInputTextView>(itemView, R.id.birthday)

    override fun bind(model: FormQuestion, lastAnswer: FormQuestion.FormAnswer?, error: String?) {
        itemView.bindTitleAndError(model, error)
        // Detaching before setDate keeps any callback it raises from reaching a listener, old or
        // new, as a user edit.
        input.setListener(null)
        input.setDate(lastAnswer?.value)
        input.isEnabled = !model.readOnly
        input.setListener(object : BirthdayInputTextView.BirthdayInputListener {
            override fun onDateChanged(day: String, month: String, year: String) = Unit

            override fun onDateValid(day: Int, month: Int, year: Int) {
                // Day 5, month 3, year 1990 give "1990-03-05"; the year is used as given, without
                // padding.
                val value = "$year-${ExtraInfoCodec.twoDigits(month)}-${ExtraInfoCodec.twoDigits(day)}"
                itemView.showError(null)
                onAnswer(model, FormQuestion.FormAnswer(value, FormQuestion.displayText(itemView.context, model.type, value)))
            }

            override fun onDateInvalid() {
                itemView.showError(itemView.context.getString(R.string.error_invalid_date))
                onAnswer(model, null)
            }

            // A partial date also clears the answer, but shows no error.
            override fun onDateIncomplete() = onAnswer(model, null)
        })
    }
}
