/*
 * Rows whose answer comes from a picker the host runs, such as a video picker or QR scanner: a tap
 * hands the question to host.launchPickerForForm, and the outcome comes back through handleResult,
 * since the holder is the host's OnFormResultListener. Subclasses only choose the button text.
 */
package app.form.holder

import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import app.form.base.FormViewHolder
import app.form.model.FormQuestion
import app.form.result.FormAnswerResult
import app.form.result.FormResult
import androidx.core.view.ViewCompat
import com.eldarel.wallet.R
import com.eldarel.wallet.common.adapter.form.FormAdapterHost
import com.eldarel.wallet.utils.showToast

/** A row answered from outside the form: its button starts the host's picker, whose answer it shows. */
abstract class FormActionHolder(
    private val host: FormAdapterHost,
    onAnswer: (FormQuestion, FormQuestion.FormAnswer?) -> Unit,
    parent: ViewGroup,
    @StringRes private val action: Int,
) : FormViewHolder(onAnswer, inflateRow(parent, R.layout.form_action)), FormAdapterHost.OnFormResultListener {
    private val content = ViewCompat.requireViewById<TextView>(itemView, R.id.content)
    private val button = ViewCompat.requireViewById<Button>(itemView, R.id.action)

    override fun bind(model: FormQuestion, lastAnswer: FormQuestion.FormAnswer?, error: String?) {
        itemView.bindTitleAndError(model, error)
        // Display text first, raw value as fallback; no answer leaves the line empty.
        content.text = lastAnswer?.text ?: lastAnswer?.value
        button.setText(action)
        button.isEnabled = !model.readOnly
        // Set on every bind so a recycled row opens the picker for its current question.
        button.setOnClickListener { host.launchPickerForForm(model) }
    }

    /**
     * Works on the form argument, not the last bound question, so the answer goes to the question
     * the picker was opened for.
     */
    override fun handleResult(host: FormAdapterHost, form: FormQuestion, result: FormResult) {
        // Results of other kinds fall into the else branch and change nothing.
        when (result) {
            is FormAnswerResult.FormAnswerSuccess -> {
                onAnswer(form, result.answer)
                itemView.showError(null)
                content.text = result.answer.text ?: result.answer.value
            }
            is FormAnswerResult.Failure.FormAnswerError ->
                host.fragment.showToast("${host.fragment.getString(R.string.oops)}\n${result.error.message}")
            else -> Unit
        }
    }
}

/** A video, picked and uploaded. */
class FormVideoHolder(host: FormAdapterHost, onAnswer: (FormQuestion, FormQuestion.FormAnswer?) -> Unit, parent: ViewGroup) :
    FormActionHolder(host, onAnswer, parent, R.string.action_pick_video)

/** The text of a scanned QR code. */
class FormQrCodeHolder(host: FormAdapterHost, onAnswer: (FormQuestion, FormQuestion.FormAnswer?) -> Unit, parent: ViewGroup) :
    FormActionHolder(host, onAnswer, parent, R.string.action_scan_qr)
