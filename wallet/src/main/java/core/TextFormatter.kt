/*
 * Formats strings with no state of its own, with phone numbers handled by libphonenumber.
 */
package core

import androidx.core.text.HtmlCompat
import app.core.titleCase
import com.google.i18n.phonenumbers.PhoneNumberUtil

/** Names, phone numbers and wallet ids as the app shows them. */
object TextFormatter {
    /**
     * Trimming and lowercasing come first, so titleCase sees "john smith" for "  JOHN Smith ".
     */
    fun formatName(name: String): String = name.trim().lowercase().titleCase()

    /** In international form, as +62 812-3456-7890; a text that is no phone number stays as it is. */
    fun formatPhone(phone: String): String = try {
        val util = PhoneNumberUtil.getInstance()
        // Numbers without a + prefix are read as Indonesian ("ID"), so 081234567890 becomes +62
        // 812-3456-7890.
        util.format(util.parse(phone, "ID"), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
    } catch (e: Exception) {
        phone
    }

    /** In groups of four: 1000 0000 0001. */
    fun formatWalletId(walletId: String): String = walletId.chunked(4).joinToString(" ")

    /** escaped: the text holds HTML, shown with its styles. */
    fun format(text: String?, escaped: Boolean): CharSequence =
        if (escaped) HtmlCompat.fromHtml(text.orEmpty(), HtmlCompat.FROM_HTML_MODE_LEGACY) else text.orEmpty()
}
