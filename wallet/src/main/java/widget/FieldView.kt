/*
 * Shows a form question as a title above an EditText. The setters write straight to these two
 * child views, and edits reach a Listener as plain strings after each change.
 */
package widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.InputFilter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import core.TextWatchers

/** A form question: its title above an answer field. */
class FieldView(context: Context) : LinearLayout(context) {
    interface Listener {
        fun onChanged(content: String)
    }

    private val title = TextView(context)
    private val input = EditText(context)

    init {
        orientation = VERTICAL
        addView(title)
        addView(input)
    }

    fun setTitle(text: CharSequence) {
        title.text = text
    }

    /**
     * Null content empties the field.
     */
    fun setContent(content: String?) = input.setText(content)

    fun setHint(hint: String) {
        input.hint = hint
    }

    fun setEndIcon(icon: Drawable?) = input.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null)

    fun setMaxLength(length: Int) {
        // This replaces every filter on the field, so the length limit is the only one left.
        input.filters = arrayOf(InputFilter.LengthFilter(length))
    }

    /**
     * Each call adds another watcher, and earlier listeners stay attached.
     */
    fun setOnChangeListener(listener: Listener) =
        input.addTextChangedListener(TextWatchers.afterChanged { listener.onChanged(it.toString()) })
}
