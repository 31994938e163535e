/*
 * Validates a birthday typed across three separate day, month and year fields after each text
 * change and reports the outcome to an optional listener. Every change first reports the raw
 * strings, then exactly one of incomplete, invalid or valid; with no listener nothing is reported.
 */
package com.eldarel.wallet.common.widget

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.text.DateFormat
import java.text.SimpleDateFormat

class BirthdayTextWatcher(
    private val dayField: EditText,
    private val monthField: EditText,
    private val yearField: EditText,
    private val onAction: BirthdayInputTextView.BirthdayInputListener?
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    @SuppressLint("SimpleDateFormat")
    override fun afterTextChanged(editable: Editable) {
        // Reads all three fields, not only the one being edited, so the result is the same
        // whichever field changed.
        val day = dayField.text.toString()
        val month = monthField.text.toString()
        val year = yearField.text.toString()

        onAction?.onDateChanged(day, month, year)

        // Only a two-digit day and month with a four-digit year are checked; "5", "05", "2024" is
        // reported as incomplete.
        if (day.length == 2 && month.length == 2 && year.length == 4) {
            try {
                val format: DateFormat = SimpleDateFormat("dd-MM-yyyy")
                // Non-lenient parsing rejects out-of-range values instead of rolling them over, so
                // "31", "02", "2024" throws and ends in onDateInvalid.
                format.isLenient = false
                format.parse(day + "-" + month + "-" + year)
                val dayInt = day.toInt()
                val monthInt = month.toInt()
                val yearInt = year.toInt()

                onAction?.onDateValid(dayInt, monthInt, yearInt)
            } catch (ex: Exception) {
                ex.printStackTrace()
                onAction?.onDateInvalid()
            }
        } else {
            onAction?.onDateIncomplete()
        }
    }

}
