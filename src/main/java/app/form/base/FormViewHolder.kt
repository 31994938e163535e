/*
 * Base holder for a form question row; subclasses bind the question, its last answer and an error
 * message, and keep an onAnswer callback.
 */
package app.form.base

import android.view.View
import viewholder.BaseViewHolder
import app.form.model.FormQuestion
import app.form.model.FormQuestion.FormAnswer

abstract class FormViewHolder(
    val onAnswer: (FormQuestion, FormAnswer?) -> Unit,
    itemView: View
) : BaseViewHolder<FormQuestion>(itemView) {
    abstract fun bind(
        model: FormQuestion,
        lastAnswer: FormAnswer?,
        error: String?
    )
}
