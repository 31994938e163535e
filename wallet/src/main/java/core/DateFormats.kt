/*
 * Converts date text between SimpleDateFormat patterns and gives null instead of throwing on text
 * that does not parse.
 */
package core

import java.text.ParseException
import java.text.SimpleDateFormat

/** A y-M-d date ("1999-3-5", "1999-03-05") as the app shows it, "05 Mar 1999"; null when it is none. */
fun String.toIsoDate(): String? = formatDate("yyyy-M-d", "dd MMM yyyy")

/** The date in the from pattern written in the to pattern; null when it is no date in the from pattern. */
fun String.formatDate(from: String, to: String): String? = try {
    // Non-lenient parsing rejects "1999-2-30"; month names follow the default locale.
    SimpleDateFormat(from).apply { isLenient = false }.parse(this)?.let { SimpleDateFormat(to).format(it) }
} catch (e: ParseException) {
    null
}
