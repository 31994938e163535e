/*
 * Request bodies as kotlinx.serialization classes. CreateOrderRequest builds an order from nested
 * parts. Only its payment, items and additionalMetadata lack defaults, so they must always be
 * given, while the other parts default to null. It, its nested classes and AdditionalMetadata also
 * implement java.io.Serializable, so an order can be kept with Java serialization as well as sent
 * as JSON. The other bodies stand alone, and those with no fields encode as an empty object.
 */
package com.eldarel.common.model.network.request

import cart.CartItem
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

// Request bodies of the backend. A body whose fields no joined file sets yet has none here.

@Serializable
class BuybackRequest

/**
 * With no properties this encodes as the JSON object {}, as does every other field-less class
 * here.
 */
@Serializable
class CheckEWalletRequest

@Serializable
class CheckGarudaMilesMemberRequest

@Serializable
class CheckKeyRequest

@Serializable
class ClaimRewardRequest

@Serializable
class ClaimRewardsRequest

/** An order of a catalog cart: how it is paid, where it goes, and the device's place when it is made. */
@Serializable
data class CreateOrderRequest(
    val orderFee: OrderFeeRequest? = null,
    val recipient: Recipient? = null,
    val storeId: String? = null,
    val payment: Payment,
    val items: List<Item>,
    val shipping: Shipping? = null,
    val voucher: Voucher? = null,
    val additionalMetadata: AdditionalMetadata,
    val additional: JsonObject? = null,
) : java.io.Serializable {
    /** isForSelf: false when the item goes to a named recipient. */
    @Serializable
    data class Item(
        val variantId: String,
        val quantity: Int,
        val phone: String,
        val countryCode: String,
        val price: Double,
        val recipientName: String?,
        val isForSelf: Boolean?,
        val productName: String? = null,
        val productImage: String? = null,
        val note: String? = null,
    ) : java.io.Serializable

    /**
     * How the order is paid: method and paymentType are the only required fields; the card, bank,
     * wallet, currency and amount fields are nullable and may be left null.
     */
    @Serializable
    data class Payment(
        val totalAmount: Double?,
        val otherPayments: List<OtherPayments>?,
        val method: String,
        val paymentType: String,
        val walletId: String?,
        val cardNumber: String?,
        val cardExp: String?,
        val bankCode: String?,
        val bankName: String?,
        val currency: String?,
        val source: String?,
    ) : java.io.Serializable {
        /**
         * One more method of the payment, named with the code of its provider; both strings are
         * required.
         */
        @Serializable
        data class OtherPayments(val method: String, val providerCode: String) : java.io.Serializable
    }

    /**
     * Only name is required; the contact and address parts may each be null.
     */
    @Serializable
    data class Recipient(
        val name: String,
        val email: String?,
        val phone: String?,
        val address: String?,
        val city: String?,
        val zip: String?,
        val state: String?,
    ) : java.io.Serializable

    /**
     * code, courier and destination are required. ShippingOptionsResponse.Quote carries code,
     * courier and service too, but its courier is nullable, so a null courier from a quote can't
     * be passed here as it is.
     */
    @Serializable
    data class Shipping(
        val code: String,
        val courier: String,
        val origin: String?,
        val destination: String,
        val destinationCity: String?,
        val originId: String?,
        val service: String?,
    ) : java.io.Serializable

    /**
     * Inside CreateOrderRequest the name OrderFeeRequest resolves to this nested class, not to the
     * top-level OrderFeeRequest of this file, which carries a card, a store and items instead of
     * one amount.
     */
    @Serializable
    data class OrderFeeRequest(val amount: Double) : java.io.Serializable

    /**
     * A voucher of the order, by its type and code; both are required.
     */
    @Serializable
    data class Voucher(val type: String, val code: String) : java.io.Serializable
}

/** Where the device was when the order was made. */
@Serializable
data class AdditionalMetadata(val latitude: Double, val longitude: Double) : java.io.Serializable

/** A member's answers: the named ones at the top, the others as custom fields. */
@Serializable
data class CustomerFormRequest(
    val name: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val birthday: String? = null,
    val sex: String? = null,
    val country: String? = null,
    val city: String? = null,
    val address: String? = null,
    val customField: List<ValueCustomerData> = emptyList(),
) {
    /**
     * One custom field's answer as a key and its value; customField is empty when none are given.
     */
    @Serializable
    data class ValueCustomerData(val key: String, val value: String)
}

/**
 * Has no fields, unlike OrderFeeRequest, which carries the cart's items.
 */
@Serializable
class FeesRequest

@Serializable
class InquiryQrisRequest

/** id: the offer shared, null for the store. */
@Serializable
class LeadGenerationShareRequest(val id: String?)

@Serializable
class LoginWalletRequest

/** The fees of a cart's items. */
@Serializable
data class OrderFeeRequest(val cardNumber: String, val type: String, val storeId: String?, val items: List<CartItem>)

@Serializable
class OrdersVoucherCheckRequest

/**
 * The card's vouchers, with storeId null when no store is named.
 */
@Serializable
data class OrdersVoucherListRequest(val cardNumber: String, val storeId: String?)

@Serializable
class PinChangeRequest

/**
 * pin may be null, but with no default it is still a required constructor argument.
 */
@Serializable
data class PinCheckRequest(val pin: String?)

@Serializable
class PinCreateRequest

/**
 * All three are nullable with no default, so each must be passed, even if only as null.
 */
@Serializable
data class PinInfoRequest(val phone: String?, val email: String?, val name: String?)

/** method: the channel of the code, "whatsapp", "sms" or "email". */
@Serializable
data class PinResetOtpRequest(val method: String)

@Serializable
class PinLoginRequest

/**
 * policyId is required here, while ResponseCardDetail and OpenMembershipFormResponse.Data carry it
 * as nullable, so a null from them must be handled before this is built.
 */
@Serializable
data class PolicyLinkRequest(val policyId: String)

@Serializable
class QRParseRequest

@Serializable
class QrScanRequest

@Serializable
class QrisPaymentRequest

@Serializable
class RedeemCashierRequest

@Serializable
class RedeemInfoRequest

@Serializable
class RequestAddCard

@Serializable
class RequestCardActivation

@Serializable
class RequestEVoucherExternalPair

@Serializable
class RequestMoveGroupV2

@Serializable
class RequestRateApp

@Serializable
class RequestRedeemVoucher

@Serializable
class RequestScanReferral

@Serializable
class RequestShippingAddress

@Serializable
class RequestSubscriptionChangePayment

/** A subscription bought on the payment screen: its plan (programId), the form it was bought with, and the payment. */
@Serializable
data class RequestSubscriptionPending(
    val programId: String,
    val formCode: String?,
    val formName: String?,
    val type: String?,
    val source: String?,
    val subscriptionId: String?,
    val currency: String?,
    val merchant: String?,
    val customer: CustomerFormRequest?,
    val paymentReference: String?,
)

@Serializable
class RequestWalletDeassociate

/**
 * The only field, walletId, is required.
 */
@Serializable
class ShareAmbassadorRequest(val walletId: String)

/** A share of the store (ambassadorId, or its code) to the platform. */
@Serializable
class SharePlatformTrackerRequest(val type: Int, val platform: String, val ambassadorCode: String?, val ambassadorId: String)

/** The zone's delivery fee for the items; area: the address's zone. */
@Serializable
data class ShippingFeeRequest(val items: List<CartItem>, val area: String, val zoneId: String, val state: String?)

/** Couriers' quotes from the store to the address; origin and destination as "latitude,longitude". */
@Serializable
data class ShippingOptionRequest(
    val effectType: List<String>,
    val items: List<CartItem>,
    val storeId: String?,
    val origin: String,
    val destination: String,
    val zoneId: String,
    val programName: String,
)

@Serializable
class StoreRatingRequest

@Serializable
class SubmitPerkRequest

@Serializable
class SubmitTaskRequest

@Serializable
class SubscriptionCancelRequest

@Serializable
class TrackOrderRequest

/**
 * Every field defaults to null, so a caller can use named arguments to give only the fields it
 * sets.
 */
@Serializable
data class UsersProfileRequest(
    val fullName: String? = null,
    val email: String? = null,
    val birthday: String? = null,
    val gender: String? = null,
    val imageUrl: String? = null,
    val language: String? = null,
)

@Serializable
class VendorInquiryRequest

@Serializable
class WalletCheckRequest
