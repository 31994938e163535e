/*
 * Drives a RecyclerView of form questions: each question's field type maps to a view-type id, and
 * that id picks the holder class built in onCreateViewHolder. The adapter owns the answers and
 * error messages, both keyed by question. Holders report edits through onAnswer, which stores the
 * answer and refreshes the holders that depend on earlier answers. It then sends a snapshot of all
 * answers to notifyAnswerChange. submitForms loads the questions and prior answers, showErrors
 * marks failing questions and scrolls to the first one, and handleIntentResult routes picker
 * results back to the matching holder.
 */
package com.eldarel.wallet.common.adapter.form

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.core.ViewUtils
import app.form.base.FormViewHolder
import app.form.base.PreviousAnswerHolder
import app.form.holder.FileInputHolder
import app.form.holder.FormBirthdayHolder
import app.form.holder.FormCheckboxHolder
import app.form.holder.FormPhoneHolder
import app.form.holder.FormQrCodeHolder
import app.form.holder.FormRadioHolder
import app.form.holder.FormRatingHolder
import app.form.holder.FormRegionHolder
import app.form.holder.FormSelectHolder
import app.form.holder.FormSelectViewHolder
import app.form.holder.FormTextAreaHolder
import app.form.holder.FormTextViewHolder
import app.form.holder.FormVideoHolder
import app.form.holder.MultiImageViewHolder
import app.form.holder.TextInputViewHolder
import app.form.result.FormResult
import com.eldarel.wallet.R
import app.form.model.FormQuestion as Form
import app.form.model.FormQuestion.FieldType
import com.eldarel.wallet.utils.showToast
import helpers.KeyboardUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class FormAdapter(
    val host: FormAdapterHost,
    private val notifyAnswerChange: (Map<Form, Form.FormAnswer?>) -> Unit
) : RecyclerView.Adapter<FormViewHolder>() {

    companion object {
        /**
         * View-type ids returned by getItemViewType and matched in onCreateViewHolder; each must
         * stay distinct, or two field kinds would be built with the same holder class.
         */
        private const val FORM_TEXT = 0x01
        private const val FORM_TEXT_AREA = 0x02
        private const val FORM_PASSWORD = 0x03
        private const val FORM_SELECT = 0x04
        private const val FORM_RADIO = 0x05
        private const val FORM_BIRTHDAY = 0x06
        private const val FORM_FILE_INPUT = 0x07
        private const val FORM_RATING = 0x09
        private const val FORM_CHECKBOX = 0x0A
        private const val FORM_REGION = 0x0B
        private const val FORM_VIDEO = 0x0C
        private const val FORM_LOCATION = 0x0D
        private const val FORM_QR_CODE = 0x0E
        private const val FORM_MULTI_IMAGE = 0x0F
        private const val FORM_PHONE = 0x10
    }

    /**
     * Questions in display order; only submitForms replaces this list, and it leaves out questions
     * that are hidden and not required.
     */
    var forms = emptyList<Form>()
        private set
    /**
     * A null value is still stored as a key, recording that the question was answered with
     * nothing.
     */
    private val answers = mutableMapOf<Form, Form.FormAnswer?>()
    /**
     * Entries are added by showErrors and removed by onAnswer only when a non-null answer arrives;
     * submitForms leaves them in place.
     */
    private val errors = mutableMapOf<Form, String>()
    /**
     * Assigned in onAttachedToRecyclerView; showErrors, onAnswer and result delivery all read it,
     * so they need the adapter to be attached first.
     */
    lateinit var recyclerView: RecyclerView
    /**
     * Read only when a FormRegionHolder is created, so a new value from submitForms reaches only
     * holders created afterwards.
     */
    private var defaultCountryCode: String? = null

    override fun getItemCount(): Int = forms.size

    /**
     * Several field types share one holder; for example DatePicker and DateRange both give
     * FORM_SELECT, and any unlisted type falls back to FORM_TEXT.
     */
    override fun getItemViewType(position: Int): Int {
        return when(forms[position].type) {
            FieldType.TextArea -> FORM_TEXT_AREA
            FieldType.Password -> FORM_PASSWORD
            FieldType.Radio -> FORM_RADIO
            FieldType.Birthday -> FORM_BIRTHDAY
            FieldType.File, FieldType.Image, FieldType.TakePhoto,
            FieldType.KTP -> FORM_FILE_INPUT
            FieldType.Checkbox -> FORM_CHECKBOX
            FieldType.Select, FieldType.DatePicker, FieldType.TimePicker,
            FieldType.DateTimePicker, FieldType.DateRange -> FORM_SELECT
            FieldType.Star -> FORM_RATING
            FieldType.Location -> FORM_LOCATION
            FieldType.Provinces, FieldType.Cities, FieldType.Suburbs,
            FieldType.Countries, FieldType.Areas -> FORM_REGION
            FieldType.Video -> FORM_VIDEO
            FieldType.QR_Code -> FORM_QR_CODE
            FieldType.MultipleImage -> FORM_MULTI_IMAGE
            FieldType.Tel, FieldType.Phone -> FORM_PHONE
            else -> FORM_TEXT
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        // With no animator, the notifyItemChanged calls from showErrors rebind items in place
        // without a change animation.
        recyclerView.itemAnimator = null
    }

    override fun onBindViewHolder(
        holder: FormViewHolder,
        position: Int
    ) {
        val form = forms[position]
        val answer = answers[form]
        val error = errors[form]
        // At position 0, getOrNull returns null, so the first question gets no previous pair.
        if (holder is PreviousAnswerHolder) {
            val prevForm = forms.getOrNull(position - 1)
            val prev = prevForm?.let { Pair(it, answers[it]) }
            holder.bindWithPrevious(form, answer, error, prev)
        } else {
            holder.bind(form, answer, error)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): FormViewHolder {
        return when(viewType) {
            // Each text-based holder gets its own AnswerTextWatcher, so typed text reaches
            // onAnswer through that watcher's listener.
            FORM_TEXT -> FormTextViewHolder(
                host,
                ::onAnswer,
                parent,
                AnswerTextWatcher()
            )

            FORM_TEXT_AREA -> FormTextAreaHolder(
                ::onAnswer,
                parent,
                AnswerTextWatcher()
            )

            FORM_PASSWORD -> TextInputViewHolder(
                ::onAnswer,
                parent,
                AnswerTextWatcher()
            )

            FORM_RADIO -> FormRadioHolder(::onAnswer, parent)
            FORM_REGION -> FormRegionHolder(
                host,
                defaultCountryCode,
                ::onAnswer,
                parent
            )

            FORM_SELECT -> FormSelectHolder(
                host,
                ::onAnswer,
                parent
            )

            FORM_BIRTHDAY -> FormBirthdayHolder(
                ::onAnswer,
                parent
            )

            // The host launches the picker; its result comes back later through
            // handleIntentResult.
            FORM_FILE_INPUT -> FileInputHolder(
                { host.launchPickerForForm(it) },
                ::onAnswer,
                parent
            )

            FORM_CHECKBOX -> FormCheckboxHolder(::onAnswer, parent)
            FORM_RATING -> FormRatingHolder(::onAnswer, parent)
            FORM_VIDEO -> FormVideoHolder(
                host,
                ::onAnswer,
                parent
            )

            FORM_LOCATION -> FormSelectViewHolder(
                host,
                ::onAnswer,
                parent
            )

            FORM_QR_CODE -> FormQrCodeHolder(
                host,
                ::onAnswer,
                parent
            )

            FORM_MULTI_IMAGE -> MultiImageViewHolder(
                { host.launchPickerForForm(it) },
                ::onAnswer,
                parent
            )

            FORM_PHONE -> FormPhoneHolder(
                host,
                ::onAnswer,
                parent
            )

            else -> FormTextViewHolder(
                host,
                ::onAnswer,
                parent,
                AnswerTextWatcher()
            )
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun submitForms(
        forms: List<Form>,
        lastAnswer: Map<Form, Form.FormAnswer?>,
        defaultCountryCode: String? = null
    ) {
        // Example: [A, B (hidden, optional), C (hidden, required)] becomes [A, C].
        this.forms = forms.run {
            map {
                if (it.isHidden && !it.isRequired) return@map null
                return@map it
            }.filterNotNull()
        }
        // Answers are replaced, not merged, with the supplied map.
        this.answers.clear()
        this.answers.putAll(lastAnswer)
        this.defaultCountryCode = defaultCountryCode
        notifyDataSetChanged()
    }

    fun showErrors(errorMap: Map<Form, String>) {
        var firstError = -1
        // firstError becomes the index of the first entry in errorMap's iteration order, so the
        // map passed in decides which question is scrolled to.
        errorMap.forEach { (k, v) ->
            val pos = forms.indexOf(k)
            if (firstError == -1) firstError = pos
            errors[k] = v
            notifyItemChanged(pos)
        }
        if (firstError < 0) return
        val scrollView =
            ViewUtils.findParent(recyclerView, NestedScrollView::class.java) as? NestedScrollView
        // A scroll happens only if the first error's holder is currently laid out; if it is not,
        // the errors are stored and shown but nothing scrolls.
        val vh = recyclerView.findViewHolderForAdapterPosition(firstError) ?: return
        val targetY = vh.itemView.y
        // The keyboard is hidden first, and the scroll waits 250 ms. The scroll is skipped if the
        // fragment is no longer resumed by then. Inside a NestedScrollView the parent scrolls to
        // the item's y offset; otherwise the list scrolls itself.
        KeyboardUtils.hideKeyboard(host.fragment.requireActivity())
        recyclerView.postDelayed({
            if (!host.fragment.isResumed) return@postDelayed
            if (scrollView == null) {
                recyclerView.smoothScrollToPosition(firstError)
            } else {
                scrollView.scrollTo(0, targetY.toInt())
            }
        }, 250)
    }

    fun handleIntentResult(form: Form, result: FormResult) {
        // The question is matched by id here, whereas showErrors and onAnswer use indexOf, which
        // relies on equals.
        val position = forms.indexOfFirst { f -> f.id == form.id }
        if (position == -1) {
            // Polls every 250 ms for up to 20 seconds. Once the id appears, the result is posted
            // and the job cancels itself, which ends the loop. If the id never appears, the result
            // is dropped.
            host.fragment.lifecycleScope.launch {
                // wait until the form appears in the list
                withTimeoutOrNull(20_000L) {
                    while (isActive) {
                        val newPos = forms.indexOfFirst { f -> f.id == form.id }
                        if (newPos != -1) {
                            postResultDelayed(form, result, newPos)
                            coroutineContext.job.cancel()
                        } else delay(250L)
                    }
                }
            }
        } else {
            postResultDelayed(form, result, position)
        }
    }

    private fun postResultDelayed(form: Form, result: FormResult, position: Int) {
        // Delivery waits 500 ms, then looks up the holder by the position found earlier.
        recyclerView.postDelayed({ deliverResult(position, form, result) }, 500L)
    }

    private fun deliverResult(position: Int, form: Form, result: FormResult) {
        // Results that arrive while the fragment is not resumed are discarded. If the position has
        // no laid-out holder, or the holder is not a result listener, a generic error toast is
        // shown instead.
        if (!host.fragment.isResumed) return
        val holder = recyclerView.findViewHolderForAdapterPosition(position)
        if (holder is FormAdapterHost.OnFormResultListener) {
            holder.handleResult(host, form, result)
        } else {
            val fragment = host.fragment
            fragment.showToast(fragment.getString(R.string.something_went_wrong))
        }
    }

    /**
     * A non-null answer clears that question's error, so its next bind shows none; a null answer
     * keeps any error.
     */
    private fun onAnswer(input: Form, answer: Form.FormAnswer?) {
        answers[input] = answer
        if (answer != null) {
            errors.remove(input)
        }
        val position = forms.indexOf(input)
        // Every laid-out PreviousAnswerHolder receives the full answer list. Only the holder just
        // after the changed question also receives it as its previous answer; for example,
        // answering position 2 updates position 3.
        val newAnswer = answers.toList()
        for (i in 0..itemCount) {
            val holder = recyclerView.findViewHolderForAdapterPosition(i)
            if (holder is PreviousAnswerHolder) {
                holder.setAnswers(newAnswer)
                if (i == position + 1) {
                    holder.setPreviousAnswer(Pair(input, answer))
                }
            }
        }
        // toMap passes a copy, so later edits to answers do not show up in the map the caller
        // received.
        notifyAnswerChange(answers.toMap())
    }

    inner class AnswerTextWatcher : TextWatcher {
        /**
         * Maps typed text to a question and its answer; when it returns null, onAnswer is not
         * called, and clearListener detaches it entirely.
         */
        private var listener: ((CharSequence) -> Pair<Form, Form.FormAnswer?>?)? = null
        fun clearListener() {
            updateListener(null)
        }

        fun updateListener(listener: ((CharSequence) -> Pair<Form, Form.FormAnswer?>?)?) {
            this.listener = listener
        }

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) { }

        /**
         * Only this callback acts: every text change passes the current full text to the listener.
         */
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            listener?.invoke(charSequence)?.also { onAnswer(it.first, it.second) }
        }

        override fun afterTextChanged(editable: Editable) { }
    }
}
