package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

// Request bodies of the backend. A body whose fields no joined file sets yet has none here.

@Serializable
class BuybackRequest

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

@Serializable
class CreateOrderRequest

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
    @Serializable
    data class ValueCustomerData(val key: String, val value: String)
}

@Serializable
class FeesRequest

@Serializable
class InquiryQrisRequest

@Serializable
class LeadGenerationShareRequest

@Serializable
class LoginWalletRequest

@Serializable
class OrderFeeRequest

@Serializable
class OrdersVoucherCheckRequest

@Serializable
class OrdersVoucherListRequest

@Serializable
class PinChangeRequest

@Serializable
data class PinCheckRequest(val pin: String?)

@Serializable
class PinCreateRequest

@Serializable
data class PinInfoRequest(val phone: String?, val email: String?, val name: String?)

@Serializable
class PinLoginRequest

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

@Serializable
class RequestSubscriptionPending

@Serializable
class RequestWalletDeassociate

@Serializable
class ShareAmbassadorRequest(val walletId: String)

/** A share of the store (ambassadorId, or its code) to the platform. */
@Serializable
class SharePlatformTrackerRequest(val type: Int, val platform: String, val ambassadorCode: String?, val ambassadorId: String)

@Serializable
class ShippingFeeRequest

@Serializable
class ShippingOptionRequest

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
