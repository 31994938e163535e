/*
 * A question of a backend-defined form, its answer, and how stored date and time values are shown.
 * Questions are equal by id alone, so a question rebuilt from a new template still finds its
 * earlier answer in a map. Both classes are java.io.Serializable, so whole answer maps can be
 * saved as they are. displayText turns stored date and time strings into the device's display form
 * and returns null for anything else. Callers fall back to the raw value when it does.
 */
package app.form.model

import android.content.Context
import android.text.format.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.serialization.Serializable

/**
 * One question of a form the backend defines. A question is known by its id, so it keys the answer maps, and
 * the map goes into a saved state as it is.
 */
@Serializable
class FormQuestion(
    val id: String,
    /** The name the answer goes under in a request. */
    val code: String = id,
    val title: String = "",
    val description: String? = null,
    val hint: String? = null,
    val type: FieldType = FieldType.Text,
    val isRequired: Boolean = false,
    val isHidden: Boolean = false,
    var readOnly: Boolean = false,
    val options: List<String> = emptyList(),
    val additional: Additional? = null,
) : java.io.Serializable {

    /**
     * The title, type, options and other fields are ignored here. In a map, a key that already
     * exists keeps the question that was inserted first.
     */
    override fun equals(other: Any?) = other is FormQuestion && other.id == id

    /**
     * This must hash the same field that equals compares, so hash-based answer maps can find the
     * question.
     */
    override fun hashCode() = id.hashCode()

    /** value: what the backend stores; text: what the form shows; parcelable: the region picked, if any. */
    data class FormAnswer(
        val value: String,
        val text: String? = null,
        val isValid: Boolean = true,
        val parcelable: java.io.Serializable? = null,
    ) : java.io.Serializable

    /**
     * The names are matched against a template's type string without regard to case.
     */
    enum class FieldType {
        Text, TextArea, Password, Email, URL, TextBoxNumeric, AmountRange, Tel, Phone,
        Select, Radio, Checkbox, Star, DatePicker, TimePicker, DateTimePicker, DateRange, Birthday,
        File, Image, TakePhoto, KTP, MultipleImage, Video, QR_Code, Location,
        Countries, Provinces, Cities, Suburbs, Areas;

        /**
         * True only for the five region lists, whose answers can carry the picked region in
         * FormAnswer.parcelable.
         */
        fun isRegionType() = this == Countries || this == Provinces || this == Cities || this == Suburbs || this == Areas
    }

    /** Dates as yyyy-MM-dd HH:mm:ss; amounts of an amount range. */
    @Serializable
    data class Additional(
        val start: String? = null,
        val end: String? = null,
        val minAmount: Double? = null,
        val maxAmount: Double? = null,
        val allowDecimal: Boolean? = null,
    ) : java.io.Serializable {
        /**
         * Returns the raw start string unparsed; callers parse it as yyyy-MM-dd HH:mm:ss.
         */
        fun startDate() = start

        /**
         * Returns the raw end string, in the same form as start.
         */
        fun endDate() = end
    }

    companion object {
        /**
         * As a const in the companion, this is a static field of FormQuestion and fixes its
         * serialized version.
         */
        private const val serialVersionUID = 1L

        /** A stored date (yyyy-MM-dd), time (HH:mm) or both as the device shows them; null for other values. */
        fun displayText(context: Context, type: FieldType, value: String): String? {
            // The device's 24-hour setting picks the time pattern. For example, a stored 14:30
            // shows as 02:30 PM on a 12-hour device in an English locale.
            val time = if (DateFormat.is24HourFormat(context)) "HH:mm" else "hh:mm a"
            // Each type is paired with the pattern it is stored in and the pattern it is shown in.
            // Every other type returns null right away, so no parsing happens for it.
            val (stored, shown) = when (type) {
                FieldType.DatePicker, FieldType.DateRange, FieldType.Birthday -> "yyyy-MM-dd" to "dd MMM yyyy"
                FieldType.TimePicker -> "HH:mm" to time
                FieldType.DateTimePicker -> "yyyy-MM-dd HH:mm" to "dd MMM yyyy $time"
                else -> return null
            }
            // The value is parsed with Locale.US so its digits and separators are read the same on
            // every device, then formatted in the device locale. DateFormat.parse(String) may stop
            // before the end of the text, so a date value followed by a time still parses as a
            // date.
            return try {
                SimpleDateFormat(shown, Locale.getDefault()).format(SimpleDateFormat(stored, Locale.US).parse(value)!!)
            } catch (e: ParseException) {
                // Text that does not match gives null instead of an exception, and callers then
                // show the stored value unchanged.
                null
            }
        }
    }
}
