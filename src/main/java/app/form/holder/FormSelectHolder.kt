/*
 * Renders one selectable form question and opens the dialog that matches its field type: date,
 * date range, date-time, time or an option list. bind sets the title, a subtitle built from a date
 * range's bounds, the hint, the current text, an icon by type, the enabled state and the error or
 * read-only notice, then installs a FormSelectListener for this model. On click, the listener
 * shows the dialog and turns the picked values into a server string. That string goes to
 * FormQuestion.displayText for the visible text, falling back to itself, and both are passed to
 * onAnswer. For date-time, the date dialog's callback opens a time dialog, so the answer is sent
 * only after both picks.
 */
package app.form.holder

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import app.form.base.FormViewHolder
import com.soywiz.klock.DateFormat as KlockDateFormat
import com.eldarel.wallet.R
import com.eldarel.wallet.common.adapter.form.FormAdapterHost
import com.eldarel.wallet.common.widget.FormSelectView
import app.core.ExtraInfoCodec
import app.core.HtmlFormatter
import date.DateParser
import dialog.SelectionDialog
import app.form.model.FormQuestion
import app.form.model.FormQuestion.FieldType
import app.form.model.FormQuestion.FormAnswer
import databinding.FormSelectBinding
import java.util.Calendar

internal class FormSelectHolder(
    val host: FormAdapterHost,
    onAnswer: (FormQuestion, FormAnswer?) -> Unit,
    parent: ViewGroup,
) : FormViewHolder(onAnswer, FormSelectBinding.inflate(LayoutInflater.from(parent.context), parent, false).root) {
    private val binding = FormSelectBinding.bind(itemView)

    init {
        // Focusing the select view hides the soft keyboard, because the view is focused before a
        // dialog opens.
        binding.formSelect.setOnFocusChangeListener { view, hasFocus -> hideKeyboard(view, hasFocus) }
    }

    /**
     * Built on each bind and holds that bind's read-only flag and model, so a click always acts on
     * the question currently shown.
     */
    class FormSelectListener(
        private val readOnly: Boolean,
        private val view: FormSelectView,
        private val model: FormQuestion,
        private val holder: FormSelectHolder,
    ) : FormSelectView.ClickCallback {
        override fun onClick() {
            // Clicks on a read-only question do nothing.
            if (!readOnly) {
                view.requestFocus()
                when (model.type) {
                    FieldType.DatePicker, FieldType.DateRange -> {
                        // The date picker opens on today's date.
                        val c = Calendar.getInstance()
                        val year = c.get(Calendar.YEAR)
                        val month = c.get(Calendar.MONTH)
                        val day = c.get(Calendar.DAY_OF_MONTH)

                        val picker = DatePickerDialog(holder.host.fragment.requireActivity(),
                            { _, y, m, d -> onDatePicked(view, model, holder, y, m, d) }, year, month, day)
                        if (model.type == FieldType.DateRange) {
                            val min = model.additional?.startDate()
                                ?.let { DateParser.parse(it) }
                                ?.unixMillisLong
                            // The parsed end date is adjusted before it bounds the picker
                            val lastDate = model.additional?.endDate()
                                ?.let { DateParser.parse(it) }
                                ?.let { it + it.localOffset.time }
                                ?.unixMillisLong
                            // The picker is bounded only when both the start and the end parse. If
                            // either is missing, any date can be picked.
                            if (min != null && lastDate != null) {
                                picker.datePicker.minDate = min
                                picker.datePicker.maxDate = lastDate
                            }
                        }
                        picker.show()
                    }
                    FieldType.DateTimePicker -> {
                        // The current hour and minute are read now and later become the time
                        // dialog's starting values.
                        val c = Calendar.getInstance()
                        val year = c.get(Calendar.YEAR)
                        val month = c.get(Calendar.MONTH)
                        val day = c.get(Calendar.DAY_OF_MONTH)
                        val hour = c.get(Calendar.HOUR_OF_DAY)
                        val minute = c.get(Calendar.MINUTE)

                        DatePickerDialog(holder.host.fragment.requireActivity(), { _, y, m, d ->
                            showDateTimePicker(view, holder, hour, minute, model, y, m, d)
                        }, year, month, day).show()
                    }
                    FieldType.TimePicker -> {
                        // The time picker starts at 00:00 and follows the device's 12 or 24 hour
                        // setting.
                        val isSystem24Hour = DateFormat.is24HourFormat(view.context)
                        TimePickerDialog(
                                holder.host.fragment.requireActivity(),
                                { _, hourOfDay, minute -> onTimePicked(view, model, holder, hourOfDay, minute) },
                                0, 0, isSystem24Hour
                        ).show()
                    }
                    else -> {
                        // Any other type lists the question's options with the current content
                        // preselected. The chosen string is stored as both value and text.
                        val dialog = SelectionDialog(view.content, model, model.options.size) {
                            val data = FormAnswer(it, it)
                            holder.onAnswer(model, data)
                            view.setContent(it)
                            view.setError(null)
                        }
                        dialog.show(holder.host.fragment.childFragmentManager, "selection")
                    }
                }
            }
        }

        private fun onDatePicked(
            view: FormSelectView,
            model: FormQuestion,
            holder: FormSelectHolder,
            year: Int,
            month: Int,
            day: Int,
        ) {
            val calendar = Calendar.getInstance()
            calendar.set(year, month + 1, day)
            // DatePickerDialog months are zero-based, so month + 1 gives the calendar month. For
            // example, picker month 0 and day 5 produce a server string ending in "-01-05".
            val serverFormat = "${year}-${ExtraInfoCodec.twoDigits(month + 1)}-${ExtraInfoCodec.twoDigits(day)}"
            // Uses the type-specific display text when there is one, and otherwise shows the
            // server string itself.
            val displayValue = FormQuestion.displayText(view.context, model.type, serverFormat) ?: serverFormat
            holder.onAnswer(model, FormAnswer(serverFormat, displayValue))
            view.setContent(displayValue)
            view.setError(null)
        }

        private fun onTimePicked(
            view: FormSelectView,
            model: FormQuestion,
            holder: FormSelectHolder,
            hourOfDay: Int,
            minute: Int,
        ) {
            // The server form is hour and minute joined by a colon, each passed through
            // ExtraInfoCodec.twoDigits.
            val serverFormat = "${ExtraInfoCodec.twoDigits(hourOfDay)}:${ExtraInfoCodec.twoDigits(minute)}"
            val displayValue = FormQuestion.displayText(view.context, model.type, serverFormat) ?: serverFormat
            holder.onAnswer(model, FormAnswer(serverFormat, displayValue))
            view.setContent(displayValue)
            view.setError(null)
        }

        /**
         * Called with the already picked year, month and day, which are carried into the time
         * dialog's callback.
         */
        private fun showDateTimePicker(
            view: FormSelectView,
            holder: FormSelectHolder,
            hour: Int,
            minute: Int,
            model: FormQuestion,
            year: Int,
            month: Int,
            day: Int,
        ) {
            TimePickerDialog(
                holder.host.fragment.requireContext(),
                { _, pickedHour, pickedMinute ->
                    onDateTimePicked(month, year, day, view, model, holder, pickedHour, pickedMinute)
                },
                hour, minute, DateFormat.is24HourFormat(view.context)
            ).show()
        }

        private fun onDateTimePicked(
            month0: Int,
            year: Int,
            day: Int,
            view: FormSelectView,
            model: FormQuestion,
            holder: FormSelectHolder,
            hour: Int,
            minute: Int,
        ) {
            val calendar = Calendar.getInstance()
            // Converts the picker's zero-based month, so a month0 of 11 becomes 12.
            val month = month0 + 1
            calendar.set(year, month, day, hour, minute)
            // Joins the date and the time with one space into a single server string of the form
            // year-month-day hour:minute.
            val serverFormat = "${year}-${ExtraInfoCodec.twoDigits(month)}-${ExtraInfoCodec.twoDigits(day)} " +
                "${ExtraInfoCodec.twoDigits(hour)}:${ExtraInfoCodec.twoDigits(minute)}"

            val displayValue = FormQuestion.displayText(view.context, model.type, serverFormat) ?: serverFormat
            holder.onAnswer(model, FormAnswer(serverFormat, displayValue))
            view.setContent(displayValue)
            view.setError(null)
        }
    }

    override fun bind(model: FormQuestion, lastAnswer: FormAnswer?, error: String?) {
        val v = binding.formSelect
        v.setTitle(ExtraInfoCodec.format(model.title, model.description))
        if (model.type == FieldType.DateRange) {
            val startDate = model.additional?.startDate()
            val endDate = model.additional?.endDate()
            val subtitle = if (startDate == null || endDate == null) {
                null
            } else {
                // The range bounds are parsed with the full timestamp pattern and shown as day,
                // short month name and year.
                val strFormat = KlockDateFormat("yyyy-MM-dd HH:mm:ss")
                val dateFormat = KlockDateFormat("dd MMM yyyy")
                val start = strFormat.tryParse(startDate)?.format(dateFormat)
                val end = strFormat.tryParse(endDate)?.format(dateFormat)
                // Both dates are placed into the localized "between x until y" string, which is
                // then rendered as HTML.
                val date = String.format(v.context.getString(R.string.select_between_x_until_y), start, end)
                HtmlFormatter.fromHtml(date)
            }
            v.setSubtitle(subtitle)
        } else {
            v.setSubtitle(null)
        }
        // Falls back to the title when the question has no hint.
        v.setHint(model.hint ?: model.title)
        // An unanswered question shows empty content.
        v.setContent(lastAnswer?.text ?: "")
        v.setIconResource(
            when (model.type) {
                FieldType.DatePicker, FieldType.DateTimePicker, FieldType.DateRange -> R.drawable.ic_calendar
                FieldType.TimePicker -> R.drawable.ic_time
                else -> R.drawable.ic_arrow_down
            },
        )
        val readOnly = model.readOnly
        v.isEnabled = !readOnly
        // Info and error are reset first, so a reused view keeps nothing from an earlier bind. A
        // given error then takes precedence over the read-only notice.
        v.setInfo(null)
        v.setError(null)
        if (error != null) {
            v.setError(error)
        } else if (readOnly) {
            val message = v.context.resources.getString(R.string.value_form_customer_read_only).format(model.title)
            v.setInfo(message)
        }
        v.onClick = FormSelectListener(readOnly, v, model, this)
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
