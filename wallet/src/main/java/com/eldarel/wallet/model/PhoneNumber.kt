/*
 * Normalises phone numbers with libphonenumber so that two spellings of one number compare equal.
 * parse stores the E.164 form, and equals and hashCode compare only that text.
 */
package com.eldarel.wallet.model

import com.google.i18n.phonenumbers.PhoneNumberUtil

/** A phone number, kept in its international form (+62812...). */
class PhoneNumber private constructor(private val international: String) {

    fun fullNumber(): String = international

    /** The number without its country's code. */
    val number: String
        get() = PhoneNumberUtil.getInstance().parse(international, null).nationalNumber.toString()

    override fun equals(other: Any?) = other is PhoneNumber && other.international == international

    override fun hashCode() = international.hashCode()

    companion object {
        /** Numbers without a country code are read as Indonesian. */
        private const val DEFAULT_REGION = "ID"

        /** Throws NumberParseException when the text is no phone number. */
        fun parse(text: String): PhoneNumber {
            val util = PhoneNumberUtil.getInstance()
            // A number without a country code is read as Indonesian and then written in E.164, so
            // 0812 3456 789 becomes +628123456789.
            return PhoneNumber(util.format(util.parse(text, DEFAULT_REGION), PhoneNumberUtil.PhoneNumberFormat.E164))
        }

        /** As parse, but a text that is no phone number is kept as it stands. */
        fun from(text: String): PhoneNumber = try {
            parse(text)
        } catch (e: Exception) {
            // The text is kept as given. Reading number on it parses again with no region, which
            // throws for text without a leading plus.
            PhoneNumber(text)
        }
    }
}
