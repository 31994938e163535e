/*
 * Inflates three text fields into this row and keeps them in a list in day, month, year order.
 * setListener attaches one shared BirthdayTextWatcher to all three fields. setDate fills them from
 * a stored date, and setEnabled passes the enabled state down to each field.
 */
package com.eldarel.wallet.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import com.eldarel.wallet.R

/** A date typed as day, month and year, each in its own field; the listener hears of each change. */
class BirthdayInputTextView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface BirthdayInputListener {
        fun onDateChanged(day: String, month: String, year: String)

        fun onDateValid(day: Int, month: Int, year: Int)

        fun onDateInvalid()

        fun onDateIncomplete()
    }

    private val fields: List<EditText>
    private var watcher: BirthdayTextWatcher? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.birthday_input, this, true)
        // requireViewById throws if an id is missing, so a layout without all three fields fails
        // here and not on first use; indexes 0, 1 and 2 mean day, month and year below.
        fields = listOf(R.id.etDay, R.id.etMonth, R.id.etYear).map { ViewCompat.requireViewById<EditText>(this, it) }
    }

    fun setListener(listener: BirthdayInputListener?) {
        // The old watcher comes off every field before the reference is replaced; otherwise it
        // would stay attached and both watchers would hear each edit. A null listener leaves no
        // watcher at all.
        watcher?.let { old -> fields.forEach { it.removeTextChangedListener(old) } }
        watcher = listener?.let { BirthdayTextWatcher(fields[0], fields[1], fields[2], it) }
        watcher?.let { new -> fields.forEach { it.addTextChangedListener(new) } }
    }

    /** Fills the fields from a stored date, yyyy-MM-dd; anything else empties them. */
    fun setDate(date: String?) {
        // "1990-05-17" splits into 1990, 05, 17, so the day field gets 17, month 05 and year 1990.
        // "1990-05" or null gives null parts, and setText(null) empties each field. Parts are not
        // checked as numbers, and an attached watcher hears all three setText calls.
        val parts = date?.split("-")?.takeIf { it.size == 3 }
        fields[0].setText(parts?.get(2))
        fields[1].setText(parts?.get(1))
        fields[2].setText(parts?.get(0))
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // LinearLayout does not pass its enabled state on to its children, so each field is set
        // here.
        fields.forEach { it.isEnabled = enabled }
    }
}
