package com.eldarel.wallet.datasource.db.cache.entity

import kotlinx.serialization.Serializable

/** The receiver of a point transfer: the user, and the wallet that receives (accountNumber, its id as shown). */
@Serializable
data class Recipient(
    val name: String? = null,
    val phone: String? = null,
    val accountNumber: String? = null,
    val walletId: String? = null,
    val programName: String? = null,
    val receiverId: String? = null,
)
