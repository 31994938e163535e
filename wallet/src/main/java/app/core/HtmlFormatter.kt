/*
 * fromHtml, format and toHtml all return the same legacy-mode HtmlCompat parse; clean turns that
 * parse into a plain String, dropping every span.
 */
package app.core

import android.text.Spanned
import androidx.core.text.HtmlCompat

/** Texts that carry HTML markup. */
object HtmlFormatter {
    fun fromHtml(html: String): Spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)

    fun format(html: String): Spanned = fromHtml(html)

    fun toHtml(html: String): CharSequence = fromHtml(html)

    /** The text without its markup. */
    fun clean(html: String): CharSequence = fromHtml(html).toString()
}
