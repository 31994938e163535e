package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

/** The backend's plain answer to a command. */
@Serializable
data class ResponseGeneralV2(val message: String? = null)

@Serializable
data class UserProfileResponse(val profile: Profile) {
    @Serializable
    data class Profile(
        val id: String? = null,
        val name: String? = null,
        val email: String? = null,
        val phone: String? = null,
        val photoUrl: String? = null,
        val gender: String? = null,
        val birthday: String? = null,
        val language: String? = null,
        val loginType: String? = null,
    )
}

@Serializable
data class PinInfoResponse(val pinDisabled: Boolean? = null, val pinCreated: Boolean? = null)

@Serializable
data class PinCheckResponse(val result: Boolean? = null)

/** status: "sent", "empty" (no address for the channel), "failed", or "wait" with the message. */
@Serializable
data class PinResetOtpResponse(val status: String? = null, val message: String? = null)

@Serializable
data class ReferralHistoryResponse(
    val name: String? = null,
    val email: String? = null,
    val phone: String? = null,
)

/** A card's details, as the backend gives them. */
@Serializable
class ResponseCardDetail
