/*
 * Binds a location-select question to a FormSelectView and receives the picked location back
 * through handleResult. bind sets the title, hint, enabled state, info or error text and the
 * current answer, and wires the tap to host.setFormAndLaunchMap with this question. When a result
 * arrives, a success is turned into a stored answer, reported through onAnswer and shown in the
 * view, and a failure is shown as a toast.
 */
package app.form.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import app.core.ExtraInfoCodec
import app.form.base.FormViewHolder
import app.form.binding.SelectFormBinding
import app.form.model.FormQuestion
import app.form.result.FormResult
import app.form.result.FormResultState
import com.eldarel.wallet.R
import com.eldarel.wallet.common.adapter.form.FormAdapterHost
import com.eldarel.wallet.common.widget.FormSelectView
import com.eldarel.wallet.utils.showToast

/**
 * ViewHolder cho trường chọn vị trí
 */
class FormSelectViewHolder(
    val host: FormAdapterHost,
    onAnswer: (FormQuestion, FormQuestion.FormAnswer?) -> Unit,
    parent: ViewGroup,
) : FormViewHolder(
    onAnswer, SelectFormBinding
        .inflate(LayoutInflater.from(parent.context), parent, false)
        .root
), FormAdapterHost.OnFormResultListener {

    /**
     * Binds to the same view the constructor inflated, so binding and itemView share one layout.
     */
    private val binding = SelectFormBinding.bind(itemView)

    override fun handleResult(host: FormAdapterHost, form: FormQuestion, result: FormResult) {
        // Results that are not FormResultState are ignored, so other result kinds never change
        // this field.
        if (result !is FormResultState) return
        when (result) {
            is FormResultState.Idle -> {
                // ignore
            }

            is FormResultState.Failure -> {
                // The toast puts the generic map error string and the exception message on
                // separate lines.
                host.fragment.showToast(host.fragment.getString(R.string.error_map) + "\n" + result.error.message)
            }

            is FormResultState.Success -> {
                // Stored value is "<first>;<second>;<address>", the address is shown
                val answer = FormQuestion.FormAnswer(
                    "${result.location.first};${result.location.second};${result.address}",
                    result.address
                )
                // The answer is reported first; then any validation error still shown from an
                // earlier bind is cleared, because a location is now chosen.
                onAnswer(form, answer)
                binding.vSelect.setError(null)
                setAnswerContent(binding, answer)
            }
        }
    }

    override fun bind(
        model: FormQuestion,
        lastAnswer: FormQuestion.FormAnswer?,
        error: String?,
    ) {
        val isEditDisabled = model.readOnly

        binding.vSelect.isEnabled = !isEditDisabled
        binding.vSelect.onClick =
            object : FormSelectView.ClickCallback {
                override fun onClick() {
                    host.setFormAndLaunchMap(model)
                }
            }

        // Info and error are both reset first because the holder is reused for other questions. An
        // error takes precedence, and the read-only info shows only when there is no error.
        binding.vSelect.let { tv ->
            tv.setInfo(null)
            tv.setError(null)
            if (error != null) {
                tv.setError(error)
            } else if (isEditDisabled)
                tv.setInfo(
                    String.format(tv.resources.getString(R.string.info_not_editable), model.title)
                )
        }

        with(binding.vSelect) {
            setTitle(ExtraInfoCodec.formatLabel(model.title, model.isRequired))
            // A null hint falls back to the title.
            setHint(model.hint ?: model.title)
        }

        setAnswerContent(binding, lastAnswer)
    }

    private fun setAnswerContent(
        binding: SelectFormBinding,
        answer: FormQuestion.FormAnswer?,
    ) {
        // The display text falls back to the value when text is null. If both are null, an empty
        // string clears content left over from a recycled row.
        val display = answer?.text ?: answer?.value
        binding.vSelect.setContent(display ?: "")
    }
}
