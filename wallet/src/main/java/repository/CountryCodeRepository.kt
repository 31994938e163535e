/*
 * Lists every region libphonenumber supports, sorted by ISO code rather than by name. For example,
 * GB gives a CountryCode of GB, United Kingdom and 44.
 */
package repository

import com.eldarel.wallet.datasource.db.cache.entity.CountryCode
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

/** The countries whose phone numbers the app knows, by the English name of each. */
class CountryCodeRepository {
    fun getCountryCodes(): List<CountryCode> {
        val util = PhoneNumberUtil.getInstance()
        return util.supportedRegions.sorted().map { iso ->
            CountryCode(iso, Locale("", iso).getDisplayCountry(Locale.ENGLISH), util.getCountryCodeForRegion(iso).toString())
        }
    }
}
