/*
 * An InputFilter that drops each typed or pasted character that is not allowed.
 */
package app.core

import android.text.InputFilter
import android.text.Spanned

/**
 * Keeps a customer's name to letters, spaces and, unless strict, the marks names may hold (. ' , -).
 */
class CustomerNameFilter(private val strict: Boolean) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = source.subSequence(start, end).filter { it.isLetter() || it == ' ' || (!strict && it in ".',-") }
        // Returning null keeps the input untouched; otherwise only the kept characters go in, so
        // "ab1c" becomes "abc".
        return if (kept.length == end - start) null else kept
    }
}
