/*
 * Parses backend date text into a local DateTime, or null when neither format fits.
 */
package date

import com.soywiz.klock.DateFormat
import com.soywiz.klock.DateTime
import com.soywiz.klock.parse

/** The backend's dates: yyyy-MM-dd HH:mm:ss, or a day alone. */
object DateParser {
    /**
     * Tried in this order; the first that parses wins.
     */
    private val formats = listOf(DateFormat("yyyy-MM-dd HH:mm:ss"), DateFormat("yyyy-MM-dd"))

    fun parse(text: String): DateTime? =
        formats.firstNotNullOfOrNull { runCatching { it.parse(text).local }.getOrNull() }
}
