/*
 * Answers of the checkout calls. Lists default to empty and most scalars to null, so an answer
 * missing a key still decodes; only fields without a default, such as a quote's code, make
 * decoding fail when absent.
 */
package com.eldarel.common.model.network.response

import android.os.Parcelable
import cart.CartItem
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.datasource.db.cache.entity.ShippingAddress
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable
import voucher.CheckoutVoucher

/** A made order; paymentUrl: where a bank payment is finished. */
@Serializable
data class CreateOrderResponse(
    val orderId: String? = null,
    val total: Double? = null,
    val status: String? = null,
    val paymentUrl: String? = null,
) : java.io.Serializable

/**
 * Wraps the order under a required data key.
 */
@Serializable
data class CreateOrderResult(val data: CreateOrderResponse)

/**
 * Empty when the answer has no items key, as with the address and voucher lists below.
 */
@Serializable
data class CartResponse(val items: List<CartItem> = emptyList())

@Serializable
data class AddressesResponse(val addresses: List<ShippingAddress> = emptyList())

@Serializable
data class VouchersResponse(val vouchers: List<CheckoutVoucher> = emptyList())

/** Couriers' quotes: a base and a rate per km each. */
@Serializable
data class ShippingOptionsResponse(val options: List<Quote> = emptyList()) {
    /**
     * base and perKm default to 0.0, so a quote missing either decodes as if it were zero; code is
     * the only required field.
     */
    @Serializable
    data class Quote(
        val code: String,
        val courier: String? = null,
        val service: String? = null,
        val base: Double = 0.0,
        val perKm: Double = 0.0,
        val estimate: String? = null,
        val minDays: Int? = null,
        val maxDays: Int? = null,
    )
}

/**
 * Unlike a quote's amounts, price is null when missing, not 0.0.
 */
@Serializable
data class ShippingFeeResponse(
    val estimate: String? = null,
    val price: Double? = null,
    val minDays: Int? = null,
    val maxDays: Int? = null,
)

/** One fee by name: its amount in money, and in the card's points. */
@Parcelize
@Serializable
data class OrderFeeResponse(val name: String? = null, val amount: Double? = null, val points: Double? = null) : Parcelable

/** A cart's item lines and fees; unitCount: how many items; isPickup: the buyer collects the order. */
@Serializable
data class OrderFeesResponse(
    val items: List<OrderFeeResponse> = emptyList(),
    val fees: List<OrderFeeResponse> = emptyList(),
    val isPickup: Boolean = false,
    val unitCount: Int = 0,
    val rule: CardDetail.ShippingRule? = null,
)
