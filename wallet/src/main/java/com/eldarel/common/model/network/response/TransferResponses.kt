/*
 * Models the backend's answers for a points transfer: the recipient lookup, the amount converted
 * into the receiver's unit, and the completed transfer. ResponseTransferProcess and its nested
 * Recipient implement java.io.Serializable as well as being kotlinx-serializable. So the finished
 * transfer can be decoded from JSON and also be put into an Intent or a Bundle.
 */
package com.eldarel.common.model.network.response

import com.eldarel.wallet.datasource.db.cache.entity.Recipient
import kotlinx.serialization.Serializable

/** identity: "plain" when the recipient was found by their phone number, "masked" by their wallet id. */
@Serializable
data class ResponseTransferRecipient(val recipient: Recipient, val identity: String? = null)

/** What the receiver gets, in their program's unit. Each answer is a new value, equal amounts included. */
@Serializable
class ResponseTransferConversion(val amount: Double? = null, val isPoint: Boolean = false, val isStamp: Boolean? = null)

/** A done transfer; it travels from PinActivity to the success screen. */
@Serializable
data class ResponseTransferProcess(
    val transactionId: String? = null,
    val amount: Double = 0.0,
    val receivedAmount: Double = 0.0,
    val note: String? = null,
    val isPoint: Boolean = false,
    val isStamp: Boolean = false,
    val recipient: Recipient? = null,
) : java.io.Serializable {
    /**
     * Inside ResponseTransferProcess this nested class shadows the imported Recipient entity, and
     * receiverId is its only var.
     */
    @Serializable
    data class Recipient(
        val name: String? = null,
        val phone: String? = null,
        val walletId: String? = null,
        val programName: String? = null,
        var receiverId: String? = null,
    ) : java.io.Serializable
}
