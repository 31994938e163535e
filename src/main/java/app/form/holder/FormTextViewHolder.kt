/*
 * Binds a text question to an EditText that shares one AnswerTextWatcher across binds. bind sets
 * the label, input type, filters, helper text and last answer, and gives the watcher a listener
 * that turns each edit into a question/answer pair. For AmountRange questions a focus listener
 * clamps and formats the amount when focus leaves, and restores it through HtmlFormatter.clean
 * when focus returns. Every programmatic setText is wrapped in clearListener/updateListener, so
 * the watcher does not see code-driven text as user input.
 */
package app.form.holder

import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core.AmountFormatter
import app.core.CustomerNameFilter
import app.core.ExtraInfoCodec
import app.core.HtmlFormatter
import app.core.resolveColor
import app.form.base.FormViewHolder
import app.form.binding.TextFormBinding
import app.form.model.FormQuestion
import com.eldarel.wallet.R
import com.eldarel.wallet.common.adapter.form.FormAdapter
import com.eldarel.wallet.common.adapter.form.FormAdapterHost
import com.eldarel.wallet.utils.hideView
import com.eldarel.wallet.utils.showView
import java.text.DecimalFormat

/**
 * ViewHolder cho TEXT
 *
 * onAnswer type đồng nhất:
 * (FormQuestion, FormQuestion.FormAnswer?) -> Unit
 */
class FormTextViewHolder(
    private val host: FormAdapterHost,
    onAnswer: (FormQuestion, FormQuestion.FormAnswer?) -> Unit,
    parent: ViewGroup,
    private val textWatcher: FormAdapter.AnswerTextWatcher,
) : FormViewHolder(
    onAnswer = onAnswer,
    itemView = TextFormBinding
        .inflate(LayoutInflater.from(parent.context), parent, false)
        .apply { etAnswer.addTextChangedListener(textWatcher) }
        .root
) {

    private val binding = TextFormBinding.bind(itemView)

    companion object {

        // Clamps the amount to [min, max] when focus leaves, restores the plain text when focus returns
        private fun formatAmount(
            binding: TextFormBinding,
            min: Double,
            max: Double,
            holder: FormTextViewHolder,
            model: FormQuestion,
            listener: (CharSequence) -> Pair<FormQuestion, FormQuestion.FormAnswer?>,
            v: View,
            hasFocus: Boolean,
        ) {
            // On blur, text that does not parse as a Double leaves the field as typed and reports
            // nothing.
            if (!hasFocus) {
                binding.etAnswer.text?.toString()
                    ?.toDoubleOrNull()
                    ?.let { a ->
                        val amount: Double = when {
                            // With min 1000 and max 5000, a typed 200 becomes 1000, 9000 becomes
                            // 5000, and 3000 stays 3000.
                            a < min -> min
                            a > max -> max
                            else -> a
                        }
                        val decimalSymbols = DecimalFormat().decimalFormatSymbols
                        val separator = decimalSymbols.decimalSeparator
                        holder.textWatcher.clearListener()
                        // The separator comes from a default-locale DecimalFormat. A formatted
                        // result ending in that separator plus "0" loses that suffix before it is
                        // displayed.
                        val display = AmountFormatter.format(amount).removeSuffix("$separator" + "0")
                        binding.etAnswer.setText(display)
                        // The stored value is the plain Double string without a trailing ".0", so
                        // 1000.0 becomes "1000" and 1000.5 stays "1000.5". The formatted string is
                        // kept as the display text.
                        val answer = FormQuestion.FormAnswer(
                            amount.toString().removeSuffix(".0"),
                            display
                        )
                        // The clamped value is inside the range, so any helper error is cleared
                        // before the answer is reported.
                        holder.updateHelper(model, null)
                        holder.onAnswer(model, answer)
                        holder.textWatcher.updateListener(listener)
                    }
            } else {
                val text: String? = binding.etAnswer.text?.toString()
                holder.textWatcher.clearListener()
                // On focus, the text is rewritten through HtmlFormatter.clean while the watcher is
                // detached, so the rewrite is not reported as an answer.
                binding.etAnswer.setText(text?.let { HtmlFormatter.clean(it) })
                holder.textWatcher.updateListener(listener)
            }

        }
    }

    private fun updateHelper(form: FormQuestion, errorMessage: String?) {
        val tvHelper = binding.tvHelper
        // A null or blank message gives the gray border. The helper then shows the not-editable
        // info for read-only questions and is hidden otherwise.
        if (!errorMessage.isNullOrBlank()) {
            tvHelper.showView()
            binding.etAnswer.setBackgroundResource(R.drawable.bg_border_red)
            tvHelper.setTextColor(tvHelper.context.resolveColor(R.color.bold_red))
            tvHelper.text = errorMessage
        } else {
            binding.etAnswer.setBackgroundResource(R.drawable.bg_border_gray)
            if (form.readOnly) {
                tvHelper.text =
                    String.format(tvHelper.context.resources.getString(R.string.info_not_editable), form.title)
                tvHelper.showView()
            } else {
                tvHelper.text = null
                tvHelper.hideView()
            }
        }
    }

    override fun bind(
        model: FormQuestion,
        lastAnswer: FormQuestion.FormAnswer?,
        error: String?,
    ) {
        // The listener hands the watcher a pair instead of calling onAnswer itself. Blank text
        // yields a null answer, and every edit clears the helper error.
        val listener: (CharSequence) -> Pair<FormQuestion, FormQuestion.FormAnswer?> = { value ->
            val newValue = value.toString()
            val answer = if (newValue.isBlank()) null
            else FormQuestion.FormAnswer(
                newValue,
                newValue
            )
            updateHelper(model, null)
            model to answer
        }

        with(binding) {
            tvName.text = ExtraInfoCodec.formatLabel(model.title, model.isRequired)
            if (model.type == FormQuestion.FieldType.AmountRange) {
                // Missing limits default to the full Double range, so clamping never changes the
                // value and the label shows the formatted extremes.
                val min = model.additional?.minAmount ?: -Double.MAX_VALUE
                val max = model.additional?.maxAmount ?: Double.MAX_VALUE
                tvAmountLimit.showView()
                tvAmountLimit.text =
                    HtmlFormatter.toHtml(
                        String.format(
                            root.context.getString(R.string.info_amount_range),
                            AmountFormatter.format(min),
                            AmountFormatter.format(max)
                        )
                    )
                // The focus listener captures this bind's min, max, model and listener. It is
                // replaced on every bind and removed below for other types, so a recycled row
                // never clamps with stale limits.
                etAnswer.setOnFocusChangeListener { v, hasFocus ->
                    formatAmount(binding, min, max, this@FormTextViewHolder, model, listener, v, hasFocus)
                }
            } else {
                tvAmountLimit.hideView()
                etAnswer.onFocusChangeListener = null
            }

            etAnswer.isEnabled = !model.readOnly

            updateHelper(model, null)

            etAnswer.hint = model.hint

            // Only the question with code "name" gets a CustomerNameFilter, with its flag set by
            // whether the host form type is CUSTOMER. Other questions get an empty filter array,
            // which drops any filter left from recycling.
            if (model.code == "name") {
                val nameFilter = CustomerNameFilter(host.type == FormAdapterHost.FormType.CUSTOMER)
                etAnswer.filters = arrayOf<InputFilter>(nameFilter)
            } else {
                etAnswer.filters = arrayOf()
            }

            etAnswer.inputType = when (model.type) {
                FormQuestion.FieldType.Phone, FormQuestion.FieldType.Tel -> InputType.TYPE_CLASS_PHONE
                FormQuestion.FieldType.Email -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                FormQuestion.FieldType.URL -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
                FormQuestion.FieldType.TextBoxNumeric -> InputType.TYPE_CLASS_NUMBER
                // Decimal input is allowed only when allowDecimal is true. A null additional block
                // gives integer-only entry.
                FormQuestion.FieldType.AmountRange -> if (model.additional
                        ?.allowDecimal == true
                ) InputType.TYPE_NUMBER_VARIATION_NORMAL or InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                else InputType.TYPE_CLASS_NUMBER

                else -> InputType.TYPE_CLASS_TEXT
            }
            // The last answer is restored with the watcher detached, so rebinding does not report
            // it again. A null answer clears the field.
            textWatcher.clearListener()
            etAnswer.setText(lastAnswer?.text)
            textWatcher.updateListener(listener)
            // The earlier updateHelper call reset the helper. This final call applies the error
            // passed in, or the read-only info when there is no error.
            updateHelper(model, error)

        }
    }
}
