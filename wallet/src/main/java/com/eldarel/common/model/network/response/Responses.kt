/*
 * General answers: a command's message, the user's profile, the PIN's state and checks, a
 * referral, and a card's detail for its registration form. ResponseCardDetail decodes even from a
 * near-empty object: its flags are false, images is an Images with null links, and the form and
 * answers are empty.
 */
package com.eldarel.common.model.network.response

import app.form.model.FormQuestion
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import kotlinx.serialization.Serializable

/** The backend's plain answer to a command. */
@Serializable
data class ResponseGeneralV2(val message: String? = null)

/**
 * profile has no default, so an answer without it fails decoding, even though all its own fields
 * are optional.
 */
@Serializable
data class UserProfileResponse(val profile: Profile) {
    /**
     * Every field may be null; loginType is kept as the backend's string.
     */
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

/**
 * Both flags are nullable, so null, meaning not given, is kept apart from false.
 */
@Serializable
data class PinInfoResponse(val pinDisabled: Boolean? = null, val pinCreated: Boolean? = null)

/**
 * result is null when absent, which is neither true nor false.
 */
@Serializable
data class PinCheckResponse(val result: Boolean? = null)

/** status: "sent", "empty" (no address for the channel), "failed", or "wait" with the message. */
@Serializable
data class PinResetOtpResponse(val status: String? = null, val message: String? = null)

/**
 * A referral's name, email and phone, each optional.
 */
@Serializable
data class ReferralHistoryResponse(
    val name: String? = null,
    val email: String? = null,
    val phone: String? = null,
)

/**
 * A card's details as its registration form reads them: the card and its wallet once registered, its lock, whether
 * registration is open (and why not), its pictures and note, and the customer form with the answers given before.
 */
@Serializable
class ResponseCardDetail(
    val cardId: String? = null,
    val cardNumber: String? = null,
    val title: String? = null,
    val program: CardDetail.Program? = null,
    val wallet: CardDetail.Wallet? = null,
    val pendingRegistration: PendingRegistration? = null,
    val lockEnabled: Boolean = false,
    val lock: Lock? = null,
    val registrationOpen: Boolean = false,
    val formFailed: Boolean = false,
    val accountInactive: Boolean = false,
    val cardInactive: Boolean = false,
    val images: Images = Images(),
    val showNote: Boolean? = null,
    val note: String? = null,
    val policyId: String? = null,
    val customerForm: List<FormQuestion> = emptyList(),
    val answers: Map<String, String> = emptyMap(),
) {
    /** A registration sent for the card that is not through yet. */
    @Serializable
    class PendingRegistration(val requestId: String? = null)

    /** The device lock on the card, with its reason. */
    @Serializable
    class Lock(val locked: Boolean? = null, val reason: Reason? = null)

    /**
     * The lock's reason as optional text.
     */
    @Serializable
    class Reason(val text: String? = null)

    /** landing: the page's picture; card and cardFallback: the card's. */
    @Serializable
    class Images(val landing: String? = null, val card: String? = null, val cardFallback: String? = null)
}

/** What a registration sent: isUpdate when the account had sent the card's form before. */
@Serializable
class CustomerFormResponse(val message: String? = null, val isUpdate: Boolean = false)
