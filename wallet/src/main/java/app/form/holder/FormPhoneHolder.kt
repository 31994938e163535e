/*
 * The phone row reuses the text-form layout with a phone keyboard. Its text watcher is installed
 * once in init and reads the current question from the model field; bind clears that field while
 * it fills the views, so setText of a stored answer is not reported as a new one.
 */
package app.form.holder

import android.text.InputType
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import app.core.ExtraInfoCodec
import app.form.base.FormViewHolder
import app.form.binding.TextFormBinding
import app.form.model.FormQuestion
import com.eldarel.wallet.common.adapter.form.FormAdapterHost
import com.eldarel.wallet.utils.showIf

/** A phone number, kept as its digits with a leading +. */
class FormPhoneHolder(
    private val host: FormAdapterHost,
    onAnswer: (FormQuestion, FormQuestion.FormAnswer?) -> Unit,
    parent: ViewGroup,
) : FormViewHolder(onAnswer, TextFormBinding.inflate(LayoutInflater.from(parent.context), parent, false).root) {
    private val binding = TextFormBinding.bind(itemView)
    private var model: FormQuestion? = null

    init {
        binding.etAnswer.inputType = InputType.TYPE_CLASS_PHONE
        binding.etAnswer.doAfterTextChanged { text ->
            val question = model ?: return@doAfterTextChanged
            // "+62 812-345" keeps value "+62812345" while the typed text stays as display; text
            // with neither digits nor a plus sends null.
            val number = text.toString().filter { it.isDigit() || it == '+' }
            // The helper line shows bind's error; any edit hides it.
            binding.tvHelper.showIf { false }
            onAnswer(question, number.takeIf { it.isNotEmpty() }?.let { FormQuestion.FormAnswer(it, text.toString()) })
        }
    }

    override fun bind(model: FormQuestion, lastAnswer: FormQuestion.FormAnswer?, error: String?) = with(binding) {
        this@FormPhoneHolder.model = null
        tvName.text = ExtraInfoCodec.formatLabel(model.title, model.isRequired)
        etAnswer.hint = model.hint
        etAnswer.isEnabled = !model.readOnly
        etAnswer.setText(lastAnswer?.text ?: lastAnswer?.value)
        this@FormPhoneHolder.model = model
        tvHelper.text = error
        tvHelper.showIf { error != null }
    }
}
