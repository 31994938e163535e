/*
 * Sets up amount fields and throttled clicks on views.
 */
package helpers

import android.text.InputType
import android.view.View
import android.widget.EditText

/** The field takes an amount: digits with an optional decimal point. */
fun EditText.setupAmountInput() {
    // There is no sign flag, so a minus cannot be typed.
    inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
}

/** Runs the action on a click; clicks within the delay after the last one that ran are ignored. */
fun View.setOnClickThrottleDelayListener(delay: Long = 1000L, action: () -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        // Measured from the last run, not the last tap: with 1000 ms, taps at 0, 600 and 1100 ms
        // run the first and third.
        if (now - last >= delay) {
            last = now
            action()
        }
    }
}
