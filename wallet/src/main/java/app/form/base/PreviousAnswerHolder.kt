package app.form.base

import app.form.model.FormQuestion

/** A row whose choices follow the answer of the row before it (regions). */
interface PreviousAnswerHolder {
    fun bindWithPrevious(
        form: FormQuestion,
        answer: FormQuestion.FormAnswer?,
        error: String?,
        prev: Pair<FormQuestion, FormQuestion.FormAnswer?>?,
    )

    fun setAnswers(answers: List<Pair<FormQuestion, FormQuestion.FormAnswer?>>)

    fun setPreviousAnswer(prev: Pair<FormQuestion, FormQuestion.FormAnswer?>)
}
