/*
 * Builds spanned texts for form-row labels and converts label and value data: encode flattens a
 * map into [label1, value1, label2, value2] in the map's iteration order, and the list decode
 * pairs them back. The String decode returns its argument as is.
 */
package app.core

import android.graphics.Color
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import androidx.core.text.buildSpannedString
import androidx.core.text.inSpans

/** The labels of form rows: a title with its extra information, or with a required mark; the stored user's fields. */
object ExtraInfoCodec {
    /** The title, and the information under it in smaller type. */
    fun format(title: String?, info: String?): SpannedString = buildSpannedString {
        append(title.orEmpty())
        // Null, empty or whitespace-only info adds nothing, so the label stays on one line with no
        // trailing newline.
        if (!info.isNullOrBlank()) {
            append("\n")
            inSpans(RelativeSizeSpan(0.85f)) { append(info) }
        }
    }

    /** The label, followed by a red * when an answer is required. */
    fun formatLabel(label: String?, isRequired: Boolean): SpannedString = buildSpannedString {
        append(label.orEmpty())
        if (isRequired) inSpans(ForegroundColorSpan(Color.RED)) { append(" *") }
    }

    /**
     * Left-pads with zeros to two characters: 7 gives "07" and 12 stays "12"; FormBirthdayHolder
     * builds month and day with it.
     */
    fun twoDigits(value: Int): String = value.toString().padStart(2, '0')

    /** Labels with their values as a list of texts, each label before its value. */
    fun encode(info: Map<String, String>): ArrayList<String> = ArrayList(info.flatMap { listOf(it.key, it.value) })

    /** The labels with their values, in their order, from encode's list. */
    fun decode(info: ArrayList<String>): List<Pair<String, String>> = info.chunked(2) { it[0] to it.getOrElse(1) { "" } }

    /** A field of the stored user: UserDao keeps them as they are, so it comes back unchanged. */
    fun decode(value: String): String = value
}
