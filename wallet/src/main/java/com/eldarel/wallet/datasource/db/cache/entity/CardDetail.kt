/*
 * Holds one card as the backend sends it, split into nested serializable parts. Every field has a
 * default, so JSON that lacks a key still decodes: card and program fall back to empty objects,
 * while wallet, merchant and shippingRule stay null when absent. Only LeadGeneration crosses
 * between screens in a Parcel, and it carries its id alone.
 */
package com.eldarel.wallet.datasource.db.cache.entity

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

/** One of the user's cards, as the backend gives it: the card, its loyalty program and its wallet. */
@Serializable
data class CardDetail(
    val card: Card = Card(),
    val program: Program = Program(),
    val wallet: Wallet? = null,
    val merchant: Merchant? = null,
    val shippingRule: ShippingRule? = null,
) {
    /**
     * Every field is optional, so Card() is the empty card that a missing card key decodes to.
     */
    @Serializable
    data class Card(
        val cardId: String? = null,
        val number: String? = null,
        val maskedNumber: String? = null,
        val expiry: String? = null,
    )

    /** maxFeeUnits: the most a fee share may be; chatUrl: the merchant's chat; infoUrl: the card's page. */
    @Serializable
    data class Merchant(
        val currency: String? = null,
        val maxFeeUnits: Double? = null,
        val chatUrl: String? = null,
        val infoUrl: String? = null,
    )

    /** isFree: delivery costs the buyer nothing. */
    @Serializable
    data class ShippingRule(val isFree: Boolean? = null)

    /**
     * Defaults to all nulls, the value that a missing program key decodes to.
     */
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

    /** A lead-generation program's redemption, which its store pages are opened with. */
    @Serializable
    data class LeadGeneration(val id: String) : Parcelable {
        override fun describeContents() = 0

        /**
         * Only the id is written; createFromParcel reads that one string back, and a null there
         * throws.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(id)

        companion object CREATOR : Parcelable.Creator<LeadGeneration> {
            override fun createFromParcel(source: Parcel) = LeadGeneration(source.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<LeadGeneration>(size)
        }
    }
}
