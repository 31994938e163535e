/*
 * Shows a stored rating on a RatingBar and reports each change; read-only questions turn the bar
 * into an indicator the user cannot move.
 */
package app.form.holder

import android.view.ViewGroup
import android.widget.RatingBar
import app.form.base.FormViewHolder
import app.form.model.FormQuestion
import androidx.core.view.ViewCompat
import com.eldarel.wallet.R

/** A rating of 1 to 5 stars. */
class FormRatingHolder(
    onAnswer: (FormQuestion, FormQuestion.FormAnswer?) -> Unit,
    parent: ViewGroup,
) : FormViewHolder(onAnswer, inflateRow(parent, R.layout.form_rating)) {
    private val rating = ViewCompat.requireViewById<RatingBar>(itemView, R.id.rating)

    override fun bind(model: FormQuestion, lastAnswer: FormQuestion.FormAnswer?, error: String?) {
        itemView.bindTitleAndError(model, error)
        // Cleared first so setting the stored rating is not reported as a change.
        rating.onRatingBarChangeListener = null
        rating.rating = lastAnswer?.value?.toFloatOrNull() ?: 0f
        rating.setIsIndicator(model.readOnly)
        rating.setOnRatingBarChangeListener { _, stars, _ ->
            val value = stars.toInt().toString()
            itemView.showError(null)
            onAnswer(model, if (stars > 0) FormQuestion.FormAnswer(value, value) else null)
        }
    }
}
