/*
 * Renders one form question as an image or file input and turns picks, clears and delivered
 * results into answers passed to onAnswer. bind fills the label, the sub-label chosen by field
 * type, the enabled state and the error or read-only notice, then shows the last answer through
 * loadImage. Tapping select only hands the question to onImageClick. The chosen file comes back
 * later through handleResult, where a FormAnswerSuccess records the answer and reloads the image.
 * Once the image finishes loading, the answer is sent again with isValid set from the load result.
 */
package app.form.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import app.form.base.FormViewHolder
import com.eldarel.wallet.R
import com.eldarel.wallet.common.adapter.form.FormAdapterHost
import com.eldarel.wallet.common.widget.FileInputView
import com.eldarel.wallet.utils.showToast
import app.core.ExtraInfoCodec
import app.form.databinding.FormFileInputBinding
import app.form.model.FormQuestion
import app.form.model.FormQuestion.FieldType
import app.form.model.FormQuestion.FormAnswer
import app.form.result.FormAnswerResult
import app.form.result.FormResult

internal class FileInputHolder(
    private val onImageClick: (FormQuestion) -> Unit,
    onAnswer: (FormQuestion, FormAnswer?) -> Unit,
    parent: ViewGroup,
) : FormViewHolder(onAnswer, FormFileInputBinding.inflate(LayoutInflater.from(parent.context), parent, false).root),
    FormAdapterHost.OnFormResultListener {

    private val binding = FormFileInputBinding.bind(itemView)

    /**
     * The load callback is attached before setImage so it covers this load. It re-sends the answer
     * with isValid true only when the load has no error, and a null answer stays null.
     */
    private fun loadImage(model: FormQuestion, answer: FormAnswer?, showClose: Boolean) = binding.imView.also { v ->
        v.onLoadImageResult = { error ->
            onAnswer.invoke(model, answer?.copy(isValid = error == null))
            if (error != null && model.readOnly) {
                // When a read-only question's image fails to load, the view is enabled again and
                // the read-only notice is removed.
                v.setEnabled(true)
                v.setInfoText(null)
            }
            false
        }
        // A previous error is cleared before each new image is shown.
        v.setError(null)
        v.setImage(answer?.value, answer?.text, showClose)
    }

    init {
        // Focusing this non-text input hides the soft keyboard left open by an earlier text field.
        binding.imView.setOnFocusChangeListener { view, hasFocus -> hideKeyboard(view, hasFocus) }
    }

    override fun handleResult(host: FormAdapterHost, form: FormQuestion, result: FormResult) {
        // Results that are not FormAnswerResult belong to other listeners and are ignored.
        if (result !is FormAnswerResult) return
        val fragment = host.fragment
        when (result) {
            is FormAnswerResult.FormAnswerSuccess -> {
                // The answer is stored at once, and loadImage sends it again with validity once
                // loading ends.
                onAnswer.invoke(result.question, result.answer)
                loadImage(result.question, result.answer, showClose = true)
            }
            is FormAnswerResult.Failure.FormAnswerError ->
                fragment.showToast("${fragment.getString(R.string.oops)}\n${result.error.message}")
        }
    }

    override fun bind(model: FormQuestion, lastAnswer: FormAnswer?, error: String?) {
        val v = binding.imView
        v.setLabel(ExtraInfoCodec.format(model.title, model.description))
        // The close button is shown only when the question can be edited.
        loadImage(model, lastAnswer, showClose = !model.readOnly)
        v.setSubLabel(
            when (model.type) {
                FieldType.TakePhoto -> null
                FieldType.KTP -> itemView.context.getString(R.string.ktp_photo_instruction)
                else -> itemView.context.getString(R.string.other_photo_instruction)
            },
        )
        v.isEnabled = !model.readOnly
        v.onActionListener = ImageActionListener(v, this, model)
        // An error takes precedence over the read-only notice, and otherwise the info text is
        // cleared so an earlier bind's notice does not remain.
        if (error != null) {
            v.setError(error)
        } else if (model.readOnly) {
            val message = v.context.resources.getString(R.string.value_form_customer_read_only).format(model.title)
            v.setInfoText(message)
        } else {
            v.setInfoText(null)
        }
    }

    class ImageActionListener(
        private val view: FileInputView,
        private val holder: FileInputHolder,
        private val model: FormQuestion,
    ) : FileInputView.FileInputListener {
        override fun onSelect() {
            view.requestFocus()
            holder.onImageClick(model)
        }

        override fun onClear() {
            // Clearing sends a null answer and shows an empty image, still with the close button.
            holder.onAnswer(model, null)
            view.setError(null)
            view.setImage(null, null, true)
        }
    }

    companion object {

        private fun hideKeyboard(view: View, hasFocus: Boolean) {
            if (hasFocus) {
                val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }
}
