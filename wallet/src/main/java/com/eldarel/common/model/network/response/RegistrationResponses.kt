/*
 * Answers of the registration calls: the merchant's default country and pre-registration template,
 * the fields read from an identity card, and the pre-registration the backend keeps. The card
 * reading is also Parcelable, written and read back as one JSON string.
 */
package com.eldarel.common.model.network.response

import android.os.Parcel
import android.os.Parcelable
import json.JsonCodec
import kotlinx.serialization.Serializable

/** The merchant of this app: the country its phone numbers default to, and its pre-registration form. */
@Serializable
class MerchantInfoResponse(
    val defaultCountryCode: String? = null,
    val preRegistrationTemplateForm: TemplateForm? = null,
) {
    @Serializable
    class TemplateForm(val title: String? = null, val forms: List<RegistrationForm>? = null)
}

/** A question of a registration template: name, the answer's key; type, its kind of row. */
@Serializable
class RegistrationForm(
    val name: String,
    val type: String,
    val label: String? = null,
    val isRequired: Boolean = false,
    val options: List<String> = emptyList(),
)

/** What the backend read from a photographed identity card (KTP). */
@Serializable
class OcrIdentityCardResponse(val data: Data? = null) : Parcelable {
    @Serializable
    data class Data(
        val nik: String? = null,
        val name: String? = null,
        val birthday: String? = null,
        val sex: String? = null,
        val address: String? = null,
        val city: String? = null,
    )

    override fun describeContents() = 0

    /**
     * Writes the whole object as one JSON string, through its kotlinx serializer and the app's
     * JsonCodec.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) =
        dest.writeString(JsonCodec.json().encodeToString(serializer(), this))

    /**
     * Named CREATOR so the class gets the static CREATOR field Android looks up to rebuild it from
     * a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<OcrIdentityCardResponse> {
        // Reads back the one string that writeToParcel wrote and decodes it; a null string there
        // throws at the !!.
        override fun createFromParcel(source: Parcel): OcrIdentityCardResponse =
            JsonCodec.json().decodeFromString(serializer(), source.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<OcrIdentityCardResponse>(size)
    }
}

/** result: the pre-registration the backend keeps. */
@Serializable
class PreRegistrationSubmitResponse(val result: Result? = null) {
    /**
     * id is the only required field of the kept pre-registration.
     */
    @Serializable
    data class Result(val id: String, val name: String? = null, val status: String? = null) : java.io.Serializable
}
