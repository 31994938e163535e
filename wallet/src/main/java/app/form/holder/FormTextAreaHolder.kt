/*
 * A multi-line text row of a form. The item view is inflated once in the constructor, and one text
 * watcher is attached to its field for the holder's whole life. Each bind resets what the watcher
 * reports, so a recycled row sends answers for the question it now shows. Non-blank text becomes
 * an answer whose value and text are the same string.
 */
package app.form.holder

import android.text.InputType
import android.view.LayoutInflater
import android.view.ViewGroup
import app.core.ExtraInfoCodec
import app.form.base.FormViewHolder
import app.form.binding.TextFormBinding
import app.form.model.FormQuestion
import com.eldarel.wallet.common.adapter.form.FormAdapter
import com.eldarel.wallet.utils.showIf

/** A text of several lines; blank text is no answer. */
class FormTextAreaHolder(
    onAnswer: (FormQuestion, FormQuestion.FormAnswer?) -> Unit,
    parent: ViewGroup,
    private val textWatcher: FormAdapter.AnswerTextWatcher,
) : FormViewHolder(onAnswer, TextFormBinding.inflate(LayoutInflater.from(parent.context), parent, false).root) {
    /**
     * The watcher is added only here, once per holder. bind changes the watcher's listener instead
     * of adding watchers, so rebinding never stacks them.
     */
    private val binding = TextFormBinding.bind(itemView).apply {
        etAnswer.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        etAnswer.minLines = 3
        etAnswer.addTextChangedListener(textWatcher)
    }

    /**
     * Fields a row does not use, such as options and description, are left alone.
     */
    override fun bind(model: FormQuestion, lastAnswer: FormQuestion.FormAnswer?, error: String?) = with(binding) {
        tvName.text = ExtraInfoCodec.formatLabel(model.title, model.isRequired)
        etAnswer.hint = model.hint
        etAnswer.isEnabled = !model.readOnly
        // The order of these three steps matters. The listener is cleared before the saved text
        // goes back in and is set again only afterwards, so the lambda that builds answers is
        // installed after the restored text is already there.
        textWatcher.clearListener()
        etAnswer.setText(lastAnswer?.text)
        // Any edit hides the helper line. For example, "abc" gives FormAnswer("abc", "abc"), while
        // "" or "  " gives a null answer for the model.
        textWatcher.updateListener { text ->
            tvHelper.showIf { false }
            model to text.toString().takeIf { it.isNotBlank() }?.let { FormQuestion.FormAnswer(it, it) }
        }
        tvHelper.text = error
        // Any non-null error is shown, even an empty one.
        tvHelper.showIf { error != null }
    }
}
