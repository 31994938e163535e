package app.core

import android.content.Context
import android.telephony.TelephonyManager
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.eldarel.wallet.datasource.db.cache.entity.CountryCode

/**
 * Phone number handling backed by libphonenumber and the SIM card's country.
 */
object PhoneNumberHelper {

    /**
     * Replaces a leading "0" with the Indonesian "+62" prefix.
     */
    fun normalizePhoneNumber(phoneNumber: String?): String? {
        // Null input returns null. An empty string is returned unchanged because it has no "0"
        // prefix.
        phoneNumber ?: return null
        var normalized: String = phoneNumber
        // return@forEach only ends the current pair's lambda, so it behaves like continue. With a
        // single pair, "0812345" becomes "+62812345".
        listOf("0" to "+62").forEach { (prefix, replacement) ->
            if (normalized.startsWith(prefix)) {
                normalized = normalized.replaceFirst(prefix, replacement)
                return@forEach
            }
        }
        return normalized
    }

    /**
     * Get the ISO region code for a calling (dial) code.
     */
    fun getRegionCode(dialCode: Int): String =
        PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(dialCode)

    /**
     * ISO country code of the SIM card, upper-cased (e.g. "ID").
     */
    fun getSimCountryCode(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // This is empty when no SIM country is known. Callers must handle the blank case.
        return tm.getSimCountryIso().uppercase()
    }

    /**
     * Calling code of the SIM card's country (e.g. 62 for Indonesia).
     */
    fun getSimDialCode(context: Context): Int =
        PhoneNumberUtil.getInstance().getCountryCodeForRegion(getSimCountryCode(context).uppercase())

    /**
     * Build a [CountryCode] from the SIM card's country. Defaults to Indonesia (+62) when none.
     */
    fun buildCountryCode(context: Context): CountryCode {
        var dialCode = getSimDialCode(context).toString()
        // getCountryCodeForRegion returns 0 for an unknown or empty region, so a missing SIM falls
        // back to 62 here.
        if (dialCode.isBlank() || dialCode == "0") dialCode = "62"

        var iso = getSimCountryCode(context)
        if (iso.isBlank()) iso = "ID"

        // For an unknown code, libphonenumber returns "ZZ" rather than null.
        val region = dialCode.toIntOrNull()?.let { getRegionCode(it) }.orEmpty()

        return CountryCode(iso, region, dialCode)
    }

    /**
     * Get the dial code for a country ISO.
     */
    fun getDialCodeForCountry(countryCode: String): Int =
        PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCode)

    /**
     * True when [fullNumber] is a possible number for the region [locale].
     */
    fun isValidNumber(fullNumber: String, locale: String): Boolean =
        PhoneNumberUtil.getInstance().isPossibleNumber(fullNumber, locale)

    /**
     * Dial code of a raw number; falls back to SIM dial code, then 62.
     */
    fun parseDialCode(context: Context, rawNumber: String): Int {
        val defaultRegion = getSimCountryCode(context)
        return try {
            PhoneNumberUtil.getInstance().parse(rawNumber, defaultRegion).countryCode
        } catch (e: NumberParseException) {
            // A SIM dial code of 0 means no known region, so 62 is used instead.
            getSimDialCode(context).takeIf { it != 0 } ?: 62
        }
    }

    /**
     * National number of a raw number; falls back to stripping non-digits and a leading zero.
     */
    fun parseNationalNumber(rawNumber: String, dialCode: Int): Long =
        try {
            PhoneNumberUtil.getInstance().parse(rawNumber, getRegionCode(dialCode)).nationalNumber
        } catch (e: NumberParseException) {
            // Example: "0812-345" is reduced to "0812345", then to "812345", giving 812345. Text
            // with no digits, or too many digits to fit a Long, yields 0.
            rawNumber.replace("[^0-9]".toRegex(), "").removePrefix("0").toLongOrNull() ?: 0L
        }
}
