/*
 * Builds and refills the answer map of a registration form. fieldTypeOf picks a row type from the
 * template's type name, regardless of case; a question named nik is always the identity card, and
 * an unknown or null type becomes Text. buildAnswers makes one question per template entry in
 * order and seeds it from the scanned card or, where allowed, from the user's profile. fillAnswers
 * later keeps that map's keys and order and lays fresher values over it: the card photo, the
 * phone, card readings, then answers already given. Card values are looked up by question name
 * without regard to case.
 */
package app.form.model

import android.content.Context
import app.form.model.FormQuestion.FieldType
import app.form.model.FormQuestion.FormAnswer
import app.model.User
import com.eldarel.common.model.network.response.OcrIdentityCardResponse
import com.eldarel.common.model.network.response.RegionsResponse
import com.eldarel.common.model.network.response.RegistrationForm

/** The row of a template's question: its type by name (any case), an identity card for a question named nik. */
fun FormQuestion.Companion.fieldTypeOf(type: String?, name: String?): FieldType =
    if (name.equals("nik", ignoreCase = true)) FieldType.KTP
    else FieldType.values().firstOrNull { it.name.equals(type, ignoreCase = true) } ?: FieldType.Text

/**
 * The questions of a registration template with their first answers: the user's name, phone and e-mail where
 * defaults may be overridden, and with hasKtp what the identity card scanned gives. provinceList offers the
 * provinces; dates show as dateTimeFormatProvider shows them.
 */
@Suppress("UNUSED_PARAMETER")
fun FormQuestion.Companion.buildAnswers(
    forms: List<RegistrationForm>,
    user: User?,
    scannedIdentityData: OcrIdentityCardResponse.Data?,
    identityNumberScanned: Boolean,
    languageCode: String,
    provinceList: List<RegionsResponse.Region>,
    countryCode: String,
    hasKtp: Boolean,
    dateTimeFormatProvider: Context,
    mayOverrideDefaults: Boolean,
): Map<FormQuestion, FormAnswer?> {
    // The LinkedHashMap keeps the template's order for the rows. A repeated name replaces the
    // answer, but the first question stays as the key.
    val answers = LinkedHashMap<FormQuestion, FormAnswer?>()
    forms.forEach { form ->
        val type = fieldTypeOf(form.type, form.name)
        // The card number becomes read-only only when it was scanned. A Provinces question whose
        // template gives no options gets the names from provinceList instead.
        val question = FormQuestion(
            id = form.name, code = form.name, title = form.label ?: form.name, type = type, isRequired = form.isRequired,
            readOnly = type == FieldType.KTP && identityNumberScanned,
            options = form.options.ifEmpty { if (type == FieldType.Provinces) provinceList.map { it.name } else emptyList() },
        )
        // Only name, phone and email, in any case, are taken from the profile, and none are taken
        // when mayOverrideDefaults is false.
        val profile = if (!mayOverrideDefaults) null else when (form.name.lowercase()) {
            "name" -> user?.name
            "phone" -> user?.phone
            "email" -> user?.email
            else -> null
        }
        // A card reading wins over the profile, and the card is consulted only when hasKtp is set.
        // For example, with hasKtp false a question named name gets user.name even if the card has
        // a name.
        val value = (if (hasKtp) scannedIdentityData?.valueOf(form.name) else null) ?: profile
        // A question with no value still gets a key with a null answer, so its row is still built.
        // Its text is the display form of a date or time, or else the raw value.
        answers[question] = value?.let { FormAnswer(it, FormQuestion.displayText(dateTimeFormatProvider, type, it) ?: it) }
    }
    // The result has exactly one entry per distinct template name.
    return answers
}

/**
 * The answers with those given so far kept, and over them what the identity card read (ocrData), the card's photo
 * (imageUrl, with the card's number as its text) and the phone number in the country of countryCode (its dial code).
 */
fun FormQuestion.Companion.fillAnswers(
    answers: Map<FormQuestion, FormAnswer?>,
    given: Map<FormQuestion, FormAnswer?>,
    ocrData: OcrIdentityCardResponse.Data?,
    imageUrl: String?,
    phone: String?,
    countryCode: String,
    dateTimeFormatProvider: Context,
): Map<FormQuestion, FormAnswer?> = answers.mapValuesTo(LinkedHashMap()) { (question, answer) ->
    val read = ocrData?.valueOf(question.code)
    // The branches are checked in this order: the card photo, then the phone, then card readings,
    // then earlier answers. Because given is keyed by questions that are equal by id, answers
    // given for an older build of the same question are found.
    when {
        // With an image, the value is its URL and the text is the card's number. Without one, only
        // given is consulted, so the seeded answer is not used here and the result can be null.
        question.type == FieldType.KTP -> imageUrl?.let { FormAnswer(it, ocrData?.nik) } ?: given[question]
        // For example, countryCode "62" and phone "812" give the value "+62812" and the text "+62
        // 812". A null phone keeps the given answer, or else the seeded one.
        question.type == FieldType.Phone || question.type == FieldType.Tel ->
            phone?.let { FormAnswer("+$countryCode$it", "+$countryCode $it") } ?: given[question] ?: answer
        // A card reading overrides even an answer the user already gave for that question.
        read != null -> FormAnswer(read, FormQuestion.displayText(dateTimeFormatProvider, question.type, read) ?: read)
        else -> given[question] ?: answer
    }
}

/** The card's value for the question of that name. */
private fun OcrIdentityCardResponse.Data.valueOf(question: String): String? = when (question.lowercase()) {
    "nik" -> nik
    "name" -> name
    "birthday" -> birthday
    "sex" -> sex
    "address" -> address
    "city" -> city
    else -> null
}
