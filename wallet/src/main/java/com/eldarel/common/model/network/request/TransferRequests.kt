/*
 * A point transfer and its conversion, both naming the same two wallets and an amount. Only the
 * transfer is java.io.Serializable and carries a note and a PIN, which are null by default.
 */
package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

/** A point transfer; it travels to PinActivity, which sends it with the PIN. */
@Serializable
data class RequestTransferProcess(
    val senderWalletId: String?,
    val receiverWalletId: String?,
    val amount: Double,
    val note: String? = null,
    val pin: String? = null,
) : java.io.Serializable

@Serializable
data class RequestTransferConversion(val senderWalletId: String?, val receiverWalletId: String?, val amount: Double)
