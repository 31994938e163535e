/*
 * Shows a text question whose non-blank input becomes the answer, with an info line for errors or
 * read-only notes. The adapter's text watcher is attached once per holder. Each bind sets the
 * title, enabled state and colours. It then clears the watcher's listener, writes the last answer
 * into the field, and installs a new listener that maps the text to a question and answer pair.
 */
package app.form.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.core.DensityUtils
import app.core.ExtraInfoCodec
import app.form.R
import app.form.base.FormViewHolder
import app.form.databinding.FormTextInputBinding
import app.form.model.FormQuestion
import com.eldarel.wallet.common.adapter.form.FormAdapter
import com.eldarel.wallet.utils.hide
import com.eldarel.wallet.utils.show

class TextInputViewHolder(
    onAnswer: (question: FormQuestion, answer: FormQuestion.FormAnswer?) -> Unit,
    parent: ViewGroup,
    private val textWatcher: FormAdapter.AnswerTextWatcher,
) : FormViewHolder(
    onAnswer,
    FormTextInputBinding.inflate(LayoutInflater.from(parent.context), parent, false).root
) {
    private val binding = FormTextInputBinding.bind(itemView)

    /**
     * The watcher is attached here rather than in bind, so rebinding a recycled holder adds no
     * further watchers.
     */
    init {
        binding.input.addTextChangedListener(textWatcher)
    }

    private fun showError(error: String?) {
        with(binding) {
            // A null, empty or blank error hides the info line and resets the stroke.
            if (error?.isNotBlank() == true) {
                info.show()
                info.text = error
                info.setTextColor(DensityUtils.colorOf(itemView.context, R.color.red))
                inputLayout.setBoxStrokeColorStateList(
                    ContextCompat.getColorStateList(itemView.context, R.color.default_red)!!
                )
            } else {
                info.hide()
                inputLayout.setBoxStrokeColorStateList(
                    ContextCompat.getColorStateList(itemView.context, R.color.default_background)!!
                )
            }
        }
    }

    override fun bind(
        model: FormQuestion,
        lastAnswer: FormQuestion.FormAnswer?,
        error: String?
    ) {
        with(binding) {
            title.text = ExtraInfoCodec.format(model.title, model.description)

            info.hide()

            val isReadOnly = model.readOnly
            if (isReadOnly) {
                inputLayout.isEnabled = false
                inputLayout.boxBackgroundColor = DensityUtils.colorOf(root.context, R.color.default_input_control)
            } else {
                inputLayout.isEnabled = true
                // Zero is a fully transparent colour, so an editable field shows no box fill.
                inputLayout.boxBackgroundColor = 0
            }

            input.hint = model.hint

            // The stroke is reset on each bind because a recycled row may still have the red error
            // stroke.
            inputLayout.setBoxStrokeColorStateList(
                ContextCompat.getColorStateList(root.context, R.color.default_background)!!
            )

            if (error != null) {
                showError(error)
            } else if (isReadOnly) {
                info.show()
                val readOnlyInfo = String.format(
                    binding.root.context.resources.getString(R.string.read_only_info),
                    model.title
                )
                info.text = readOnlyInfo
                info.setTextColor(DensityUtils.colorOf(root.context, R.color.default_control_text))
            } else {
                showError(null)
            }

            // The listener is cleared before setText and installed after it, so the stored answer
            // is written while no listener from this bind is set.
            textWatcher.clearListener()
            input.setText(lastAnswer?.text)
            textWatcher.updateListener {
                val text = it.toString()
                // Blank text such as spaces gives a null answer. Typing non-blank text hides the
                // error, but blanking the field again does not bring it back.
                val answer = if (text.isNotBlank()) FormQuestion.FormAnswer(text, text) else null

                if (text.isNotBlank()) {
                    showError(null)
                }

                model to answer
            }
        }
    }
}
