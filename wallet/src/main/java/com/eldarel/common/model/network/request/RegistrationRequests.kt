/*
 * Bodies of two registration calls: reading an identity card from its uploaded photo, and sending
 * the pre-registration form.
 */
package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

/** identityCardInBase64: where the photo of the card was uploaded. */
@Serializable
class OcrIdentityCardRequest(val identityCardInBase64: String)

/** The pre-registration form's answers: those with a field of their own, and the rest as other information. */
@Suppress("PropertyName")
@Serializable
class PreRegistrationSubmitRequest(
    val address: String?,
    val birthday: String?,
    val city: String?,
    val document_type: String?,
    val nik_number: String?,
    val other_information_field: List<Data>,
    val name: String?,
    val phone_number: String?,
    val has_craftsman_number: Boolean,
    val sex: String?,
) {
    /**
     * An answer with no field of its own, as a name and a value, both required strings.
     */
    @Serializable
    class Data(val name: String, val value: String)
}
