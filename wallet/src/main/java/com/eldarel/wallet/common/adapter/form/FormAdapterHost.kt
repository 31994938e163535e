package com.eldarel.wallet.common.adapter.form

import androidx.fragment.app.Fragment
import app.form.base.FormActivity
import app.form.model.FormQuestion
import app.form.result.FormResult
import com.eldarel.wallet.R
import com.eldarel.wallet.utils.setupExitConfirmation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * What a form's rows need from the screen that shows them: its fragment, the pickers that answer a row from
 * outside the form, and the check of the answers before they are sent.
 */
class FormAdapterHost(val fragment: Fragment, val type: FormType) {

    enum class FormType { CUSTOMER, OPEN_MEMBERSHIP, PRE_REGISTRATION }

    /** A row that takes the result of a picker started for its question. */
    interface OnFormResultListener {
        fun handleResult(host: FormAdapterHost, form: FormQuestion, result: FormResult)
    }

    sealed class ValidationResult {
        object Valid : ValidationResult()

        /** errors: each unanswered row's message; viewPosition: the first such row. */
        class Invalid(
            val errors: Map<FormQuestion, String>,
            val viewPosition: Int,
            val message: String,
        ) : ValidationResult()
    }

    private val results = MutableSharedFlow<FormResult>(extraBufferCapacity = 8)

    /** Each result a picker brings to a row, as it arrives. */
    val resultFlow: Flow<FormResult> = results

    private var answerProvider: () -> Map<FormQuestion, FormQuestion.FormAnswer?> = { emptyMap() }

    /** The screen's current answers, which validate reads unless it is given others. */
    fun setAnswerProvider(provider: () -> Map<FormQuestion, FormQuestion.FormAnswer?>) {
        answerProvider = provider
    }

    /** Each required row that the form shows needs a valid, non-blank answer. */
    fun validate(
        list: List<FormQuestion>,
        answers: Map<FormQuestion, FormQuestion.FormAnswer?> = answerProvider(),
    ): ValidationResult {
        val shown = list.filter { !it.isHidden || it.isRequired }
        val errors = LinkedHashMap<FormQuestion, String>()
        for (question in shown) {
            val answer = answers[question]
            if (question.isRequired && (answer == null || answer.value.isBlank() || !answer.isValid)) {
                errors[question] = fragment.getString(R.string.error_field_required, question.title)
            }
        }
        if (errors.isEmpty()) return ValidationResult.Valid
        return ValidationResult.Invalid(errors, shown.indexOf(errors.keys.first()), fragment.getString(R.string.error_form_incomplete))
    }

    /** Hands a picker's result to the row of its question, and to the screen through resultFlow. */
    private fun deliver(form: FormQuestion, result: FormResult) {
        (fragment as? FormActivity)?.formAdapter?.handleIntentResult(form, result)
        results.tryEmit(result)
    }

    /** Back leaves the screen through onConfirm; when the form has answers, only once the user confirms. */
    fun confirmWithAnswers(onConfirm: () -> Unit, answers: () -> Map<FormQuestion, FormQuestion.FormAnswer?>) =
        fragment.setupExitConfirmation(onConfirm) { answers().values.any { !it?.value.isNullOrBlank() } }

    fun launchPickerForForm(question: FormQuestion) {
    }

    fun setFormAndLaunchMap(question: FormQuestion) {
    }
}
