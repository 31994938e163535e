package com.eldarel.wallet.datasource.db.cache.entity

import kotlinx.serialization.Serializable

/** One of the user's cards, as the backend gives it: the card, its loyalty program and its wallet. */
@Serializable
data class CardDetail(
    val card: Card? = null,
    val program: Program? = null,
    val wallet: Wallet? = null,
) {
    @Serializable
    data class Card(val cardId: String? = null, val number: String? = null)

    @Serializable
    data class Program(val id: String? = null, val code: String? = null, val name: String? = null)

    /** The card's balance, counted in points, stamps, or with neither flag in money. */
    @Serializable
    data class Wallet(
        val walletId: String? = null,
        val balance: Double = 0.0,
        val isPoint: Boolean = false,
        val isStamp: Boolean = false,
    )
}
