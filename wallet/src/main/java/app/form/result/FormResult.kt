/*
 * The outcomes a form row gets back from outside it. FormAnswerResult carries either a finished
 * answer for a question or the error that stopped it. FormResultState carries a map pick, with
 * Idle meaning nothing has been picked yet.
 */
package app.form.result

import app.form.model.FormQuestion

/** What comes back to a form row from outside it: a picked and uploaded file, or a place on the map. */
sealed class FormResult

sealed class FormAnswerResult : FormResult() {
    /**
     * The answer is already complete, so it can be put straight into the answer map under
     * question.
     */
    class FormAnswerSuccess(val question: FormQuestion, val answer: FormQuestion.FormAnswer) : FormAnswerResult()

    sealed class Failure : FormAnswerResult() {
        class FormAnswerError(val error: Throwable) : Failure()
    }
}

sealed class FormResultState : FormResult() {
    /**
     * A single shared object, so it can be compared by identity.
     */
    object Idle : FormResultState()

    class Failure(val error: Throwable) : FormResultState()

    /** location: latitude and longitude. */
    class Success(val location: Pair<Double, Double>, val address: String) : FormResultState()
}
