/*
 * Two view helpers: a red span over part of a text, and a click listener that skips rapid repeats.
 */
package app.core

import android.graphics.Color
import android.os.SystemClock
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

/** The text, with the characters from start to end marked in red (as the star of a required field). */
fun TextView.setHtml(start: Int, end: Int, text: String) {
    this.text = SpannableString(text).apply { setSpan(ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
}

/** A click within half a second of the last one that ran is ignored. */
fun View.setOnDebouncedClick(action: () -> Unit) {
    var last: Long? = null
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        // last is captured per listener and is null until the first click runs; with
        // elapsedRealtime, clicks at 1000 and 1400 ms run once, and one at 1500 runs again.
        if (last.let { it == null || now - it >= 500 }) {
            last = now
            action()
        }
    }
}
