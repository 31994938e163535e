/*
 * Turns each request model into a JSON string. Every function encodes its receiver with the shared
 * JsonCodec.json() instance and the receiver type's generated serializer, then returns the text
 * after passing it through clean(). None of them keeps state, and they differ only in receiver
 * type and name. So the JSON shape of each body is set by that type's serializable properties and
 * by the codec's configuration.
 */
package app.core

import json.JsonCodec
import com.eldarel.common.model.network.request.BuybackRequest
import com.eldarel.common.model.network.request.CheckEWalletRequest
import com.eldarel.common.model.network.request.CheckGarudaMilesMemberRequest
import com.eldarel.common.model.network.request.CheckKeyRequest
import com.eldarel.common.model.network.request.ClaimRewardRequest
import com.eldarel.common.model.network.request.ClaimRewardsRequest
import com.eldarel.common.model.network.request.CreateOrderRequest
import com.eldarel.common.model.network.request.CustomerFormRequest
import com.eldarel.common.model.network.request.FeesRequest
import com.eldarel.common.model.network.request.InquiryQrisRequest
import com.eldarel.common.model.network.request.LeadGenerationShareRequest
import com.eldarel.common.model.network.request.LoginWalletRequest
import com.eldarel.common.model.network.request.OrderFeeRequest
import com.eldarel.common.model.network.request.OrdersVoucherCheckRequest
import com.eldarel.common.model.network.request.OrdersVoucherListRequest
import com.eldarel.common.model.network.request.PinChangeRequest
import com.eldarel.common.model.network.request.PinCheckRequest
import com.eldarel.common.model.network.request.PinCreateRequest
import com.eldarel.common.model.network.request.PinInfoRequest
import com.eldarel.common.model.network.request.PinLoginRequest
import com.eldarel.common.model.network.request.PolicyLinkRequest
import com.eldarel.common.model.network.request.QRParseRequest
import com.eldarel.common.model.network.request.QrScanRequest
import com.eldarel.common.model.network.request.QrisPaymentRequest
import com.eldarel.common.model.network.request.RedeemCashierRequest
import com.eldarel.common.model.network.request.RedeemInfoRequest
import com.eldarel.common.model.network.request.RequestAddCard
import com.eldarel.common.model.network.request.RequestCardActivation
import com.eldarel.common.model.network.request.RequestEVoucherExternalPair
import com.eldarel.common.model.network.request.RequestMoveGroupV2
import com.eldarel.common.model.network.request.RequestRateApp
import com.eldarel.common.model.network.request.RequestRedeemVoucher
import com.eldarel.common.model.network.request.RequestScanReferral
import com.eldarel.common.model.network.request.RequestShippingAddress
import com.eldarel.common.model.network.request.RequestSubscriptionChangePayment
import com.eldarel.common.model.network.request.RequestSubscriptionPending
import com.eldarel.common.model.network.request.RequestWalletDeassociate
import com.eldarel.common.model.network.request.ShareAmbassadorRequest
import com.eldarel.common.model.network.request.SharePlatformTrackerRequest
import com.eldarel.common.model.network.request.ShippingFeeRequest
import com.eldarel.common.model.network.request.ShippingOptionRequest
import com.eldarel.common.model.network.request.StoreRatingRequest
import com.eldarel.common.model.network.request.SubmitPerkRequest
import com.eldarel.common.model.network.request.SubmitTaskRequest
import com.eldarel.common.model.network.request.SubscriptionCancelRequest
import com.eldarel.common.model.network.request.TrackOrderRequest
import com.eldarel.common.model.network.request.UsersProfileRequest
import com.eldarel.common.model.network.request.VendorInquiryRequest
import com.eldarel.common.model.network.request.WalletCheckRequest

/**
 * encodeToString throws a SerializationException if a property cannot be encoded; nothing here
 * catches it, so it reaches the caller.
 */
fun RequestAddCard.toAddCardJson(): String =
    JsonCodec.json().encodeToString(RequestAddCard.serializer(), this).clean()

/**
 * The codec is fetched on each call, so a change to what JsonCodec.json() returns changes the
 * output of every function in this file at once.
 */
fun RequestCardActivation.toCardActivationJson(): String =
    JsonCodec.json().encodeToString(RequestCardActivation.serializer(), this).clean()

fun RequestEVoucherExternalPair.toEVoucherExternalPairJson(): String =
    JsonCodec.json().encodeToString(RequestEVoucherExternalPair.serializer(), this).clean()

/**
 * The returned text is clean()'s result, not the raw encoder output, so code comparing against
 * encodeToString directly may see a difference.
 */
fun RequestMoveGroupV2.toMoveGroupV2Json(): String =
    JsonCodec.json().encodeToString(RequestMoveGroupV2.serializer(), this).clean()

fun RequestRateApp.toRateAppJson(): String =
    JsonCodec.json().encodeToString(RequestRateApp.serializer(), this).clean()

fun RequestRedeemVoucher.toRedeemVoucherJson(): String =
    JsonCodec.json().encodeToString(RequestRedeemVoucher.serializer(), this).clean()

fun RequestScanReferral.toScanReferralJson(): String =
    JsonCodec.json().encodeToString(RequestScanReferral.serializer(), this).clean()

fun RequestShippingAddress.toShippingAddressJson(): String =
    JsonCodec.json().encodeToString(RequestShippingAddress.serializer(), this).clean()

/**
 * Whether null or default-valued properties appear in the output depends on the codec's settings,
 * not on anything in these functions.
 */
fun RequestSubscriptionChangePayment.toSubscriptionChangePaymentJson(): String =
    JsonCodec.json().encodeToString(RequestSubscriptionChangePayment.serializer(), this).clean()

fun RequestSubscriptionPending.toSubscriptionPendingJson(): String =
    JsonCodec.json().encodeToString(RequestSubscriptionPending.serializer(), this).clean()

fun RequestWalletDeassociate.toWalletDeassociateJson(): String =
    JsonCodec.json().encodeToString(RequestWalletDeassociate.serializer(), this).clean()

/**
 * From here the receiver type names end in "Request" instead of starting with it; the function
 * names drop that word either way.
 */
fun ShareAmbassadorRequest.toShareAmbassadorJson(): String =
    JsonCodec.json().encodeToString(ShareAmbassadorRequest.serializer(), this).clean()

fun SharePlatformTrackerRequest.toSharePlatformTrackerJson(): String =
    JsonCodec.json().encodeToString(SharePlatformTrackerRequest.serializer(), this).clean()

fun ShippingFeeRequest.toShippingFeeJson(): String =
    JsonCodec.json().encodeToString(ShippingFeeRequest.serializer(), this).clean()

fun ShippingOptionRequest.toShippingOptionJson(): String =
    JsonCodec.json().encodeToString(ShippingOptionRequest.serializer(), this).clean()

fun StoreRatingRequest.toStoreRatingJson(): String =
    JsonCodec.json().encodeToString(StoreRatingRequest.serializer(), this).clean()

fun SubmitPerkRequest.toSubmitPerkJson(): String =
    JsonCodec.json().encodeToString(SubmitPerkRequest.serializer(), this).clean()

fun SubmitTaskRequest.toSubmitTaskJson(): String =
    JsonCodec.json().encodeToString(SubmitTaskRequest.serializer(), this).clean()

fun SubscriptionCancelRequest.toSubscriptionCancelJson(): String =
    JsonCodec.json().encodeToString(SubscriptionCancelRequest.serializer(), this).clean()

/**
 * Each function names its own serializer explicitly, so a new request type needs a matching
 * serializer() on the receiver for this pattern to compile.
 */
fun TrackOrderRequest.toTrackOrderJson(): String =
    JsonCodec.json().encodeToString(TrackOrderRequest.serializer(), this).clean()

fun UsersProfileRequest.toUsersProfileJson(): String =
    JsonCodec.json().encodeToString(UsersProfileRequest.serializer(), this).clean()

fun VendorInquiryRequest.toVendorInquiryJson(): String =
    JsonCodec.json().encodeToString(VendorInquiryRequest.serializer(), this).clean()

fun WalletCheckRequest.toWalletCheckJson(): String =
    JsonCodec.json().encodeToString(WalletCheckRequest.serializer(), this).clean()

/**
 * A new request type gets the same two steps: encode with its serializer through JsonCodec.json(),
 * then call clean().
 */
fun BuybackRequest.toBuybackJson(): String =
    JsonCodec.json().encodeToString(BuybackRequest.serializer(), this).clean()

fun CheckEWalletRequest.toCheckEWalletJson(): String =
    JsonCodec.json().encodeToString(CheckEWalletRequest.serializer(), this).clean()

fun CheckGarudaMilesMemberRequest.toCheckGarudaMilesMemberJson(): String =
    JsonCodec.json().encodeToString(CheckGarudaMilesMemberRequest.serializer(), this).clean()

fun CheckKeyRequest.toCheckKeyJson(): String =
    JsonCodec.json().encodeToString(CheckKeyRequest.serializer(), this).clean()

fun ClaimRewardRequest.toClaimRewardJson(): String =
    JsonCodec.json().encodeToString(ClaimRewardRequest.serializer(), this).clean()

fun ClaimRewardsRequest.toClaimRewardsJson(): String =
    JsonCodec.json().encodeToString(ClaimRewardsRequest.serializer(), this).clean()

fun CreateOrderRequest.toCreateOrderJson(): String =
    JsonCodec.json().encodeToString(CreateOrderRequest.serializer(), this).clean()

/**
 * Also used as a parameter type in PushMessageHandler.trackCardDetail; this function is the only
 * JSON path for it here.
 */
fun CustomerFormRequest.toCustomerFormJson(): String =
    JsonCodec.json().encodeToString(CustomerFormRequest.serializer(), this).clean()

fun FeesRequest.toFeesJson(): String =
    JsonCodec.json().encodeToString(FeesRequest.serializer(), this).clean()

fun InquiryQrisRequest.toInquiryQrisJson(): String =
    JsonCodec.json().encodeToString(InquiryQrisRequest.serializer(), this).clean()

fun LeadGenerationShareRequest.toLeadGenerationShareJson(): String =
    JsonCodec.json().encodeToString(LeadGenerationShareRequest.serializer(), this).clean()

fun LoginWalletRequest.toLoginWalletJson(): String =
    JsonCodec.json().encodeToString(LoginWalletRequest.serializer(), this).clean()

fun OrderFeeRequest.toOrderFeeJson(): String =
    JsonCodec.json().encodeToString(OrderFeeRequest.serializer(), this).clean()

fun OrdersVoucherCheckRequest.toOrdersVoucherCheckJson(): String =
    JsonCodec.json().encodeToString(OrdersVoucherCheckRequest.serializer(), this).clean()

fun OrdersVoucherListRequest.toOrdersVoucherListJson(): String =
    JsonCodec.json().encodeToString(OrdersVoucherListRequest.serializer(), this).clean()

/**
 * The PIN request functions that follow encode exactly the receiver's serializable fields; nothing
 * is added, dropped or masked before clean().
 */
fun PinChangeRequest.toPinChangeJson(): String =
    JsonCodec.json().encodeToString(PinChangeRequest.serializer(), this).clean()

fun PinCheckRequest.toPinCheckJson(): String =
    JsonCodec.json().encodeToString(PinCheckRequest.serializer(), this).clean()

fun PinCreateRequest.toPinCreateJson(): String =
    JsonCodec.json().encodeToString(PinCreateRequest.serializer(), this).clean()

fun PinInfoRequest.toPinInfoJson(): String =
    JsonCodec.json().encodeToString(PinInfoRequest.serializer(), this).clean()

fun PinLoginRequest.toPinLoginJson(): String =
    JsonCodec.json().encodeToString(PinLoginRequest.serializer(), this).clean()

fun PolicyLinkRequest.toPolicyLinkJson(): String =
    JsonCodec.json().encodeToString(PolicyLinkRequest.serializer(), this).clean()

/**
 * The function name is spelled "Qr" while the type is spelled "QRParseRequest", so searching by
 * the type's spelling will not find this function.
 */
fun QRParseRequest.toQrParseJson(): String =
    JsonCodec.json().encodeToString(QRParseRequest.serializer(), this).clean()

fun QrScanRequest.toQrScanJson(): String =
    JsonCodec.json().encodeToString(QrScanRequest.serializer(), this).clean()

fun QrisPaymentRequest.toQrisPaymentJson(): String =
    JsonCodec.json().encodeToString(QrisPaymentRequest.serializer(), this).clean()

fun RedeemCashierRequest.toRedeemCashierJson(): String =
    JsonCodec.json().encodeToString(RedeemCashierRequest.serializer(), this).clean()

/**
 * Last in the set; like the rest, it returns a new String on each call and does not change the
 * receiver.
 */
fun RedeemInfoRequest.toRedeemInfoJson(): String =
    JsonCodec.json().encodeToString(RedeemInfoRequest.serializer(), this).clean()
