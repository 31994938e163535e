/*
 * Builds a create-order request from the card detail, the chosen payment, the cart items, the
 * shipping data, the voucher and the custom fields, then submits it through the order repository
 * and reports progress to a callback. createOrder reads the latest card detail from an eagerly
 * shared flow, emits Submitting, and does the rest on the IO dispatcher, switching back to Main
 * for each callback. generateRequest fetches the device location on each call and stops with
 * MissingLocation when there is none. After a successful order, the cart is cleared only when the
 * response has no payment URL and isRemember is set.
 */
package checkout

import app.model.User
import catalog.CatalogType
import network.NetworkState
import card.CardRepo as CardRepository
import repository.LocationRepository
import result.ApiResult
import json.JsonCodec
import android.location.Location
import androidx.lifecycle.viewModelScope
import app.core.PhoneNumberHelper
import app.repo.user.UserRepo
import order.CartRepository
import order.OrderRepository
import com.eldarel.common.model.network.request.AdditionalMetadata
import com.eldarel.common.model.network.request.CreateOrderRequest
import com.eldarel.common.model.network.response.CreateOrderResponse
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.datasource.db.cache.entity.ShippingAddress
import com.eldarel.wallet.datasource.model.PaymentSource
import com.eldarel.wallet.model.CatalogStore
import cart.CartItem
import shipping.ShippingMethod
import form.CustomField
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import payment.PaymentOptions
import payment.PaymentOptions.PaymentSelection
import voucher.CheckoutVoucher

abstract class BaseCheckoutViewModel(
    private val cardNumber: String,
    private val cardRepo: CardRepository,
    private val repo: CartRepository,
    private val userRepo: UserRepo,
    private val locationRepo: LocationRepository,
    private val orderRepo: OrderRepository
) :
    BaseViewModel() {

    /**
     * Collection starts eagerly in viewModelScope so that a value is usually there before
     * createOrder reads it. Until the repository first emits, the value is null, and createOrder
     * then returns without calling its callback.
     */
    private val cardDetailFlow: StateFlow<CardDetail?> = cardRepo.observeCardDetail(cardNumber)
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = null
        )

    public fun getCardDetailFlow() = cardDetailFlow

    private val cardDetailLiveData = cardRepo.observeCardLiveData(cardNumber)

    public fun getCardDetailLiveData() = cardDetailLiveData

    public fun getCardNumber() = cardNumber

    public fun getLocationRepo() = locationRepo

    private val locationFlow = MutableStateFlow<Location?>(null)

    /**
     * Fills locationFlow once, with the location on success. Any other result leaves it null.
     */
    init {
        viewModelScope.launch(Dispatchers.IO) {
            val locationResult = locationRepo.getLocation()
            locationFlow.value = (locationResult as? LocationRepository.Result.Success)?.location
        }
    }

    fun getRepo() = repo

    /**
     * Runs fire-and-forget on IO, so callers cannot wait for it to finish. The cart is chosen by
     * this view model's card number together with catalog type and store id, and a null storeId is
     * passed through unchanged.
     */
    fun clearCart(catalogType: CatalogType, storeId: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            repo.clearCatalogCart(cardNumber, catalogType, storeId)
        }
    }

    suspend fun getUser(): User? {
        return userRepo.getCurrentUser()
    }

    fun createOrder(
        selectedPayment: PaymentSelection, items: List<CreateOrderRequest.Item>,
        email: String? = null, shippingAddress: ShippingAddress? = null, catalogType: CatalogType,
        store: CatalogStore? = null, shippingMethod: ShippingMethod? = null,
        voucher: CheckoutVoucher? = null, customFields: List<CustomField>? = null, isRemember: Boolean = true,
        callback: (CreateOrderState) -> Unit
    ) {
        // When card detail has not arrived yet, the caller gets no state at all, not even
        // Submitting.
        val card = cardDetailFlow.value ?: return
        // Submitting is delivered on the calling thread, before any background work begins.
        callback(CreateOrderState.Submitting)
        viewModelScope.launch(Dispatchers.IO) {
            // Only MissingLocation and Ready lead to a further callback. Any other result leaves
            // the caller at Submitting.
            when (val result = generateRequest(card, selectedPayment, items, email, shippingAddress, shippingMethod, store, voucher, customFields)) {
                is CheckoutResult.MissingLocation -> {
                    // Callbacks are posted to Main so that UI code can handle them directly.
                    launch(Dispatchers.Main) {
                        callback(CreateOrderState.Dismissed)
                    }
                }

                is CheckoutResult.Ready -> {
                    val response = orderRepo.createOrder(result.result)
                    launch(Dispatchers.Main) {
                        when (response) {
                            is ApiResult.Success -> {
                                // A null paymentUrl means no redirect payment follows, so the cart
                                // can be emptied now. Because clearCart launches its own job,
                                // Succeeded may reach the callback before the cart is actually
                                // cleared.
                                if (response.data.paymentUrl == null && isRemember) {
                                    clearCart(catalogType, store?.id)
                                }
                                callback(CreateOrderState.Succeeded(response.data))
                            }

                            is ApiResult.ApiError -> {
                                callback(CreateOrderState.Failed(response.error))
                            }

                            else -> {}
                        }
                    }
                }

                else -> {}
            }
        }
    }

    suspend fun generateRequest(
        card:CardDetail,
        selectedPayment: PaymentSelection,
        orderItems: List<CreateOrderRequest.Item>,
        buyerEmail: String? = null,
        shippingAddress: ShippingAddress? = null,
        shippingMethod: ShippingMethod? = null,
        store: CatalogStore? = null,
        voucher: CheckoutVoucher? = null,
        customFields: List<CustomField>? = null
    ): CheckoutResult {
        // Location is required. It is fetched again here instead of read from locationFlow, and
        // any non-success result returns MissingLocation before the request is built.
        val locationResult = locationRepo.getLocation()
        val location = (locationResult as? LocationRepository.Result.Success)?.location
        val additionalMetadata = if (location != null) AdditionalMetadata(
            location.latitude,
            location.longitude
        ) else return CheckoutResult.MissingLocation

        val source = selectedPayment.source
        val isWallet = source is PaymentSource.Stored.Wallet
        val walletId = (source as? PaymentSource.Stored.Wallet)?.walletId
        // Every source except a stored wallet, bank sources included, is sent as "balance".
        val paymentType = if (isWallet) "wallet" else "balance"

        // Card payments through these providers are charged in the merchant's currency
        val currency = if (source is PaymentSource.Bank
            && (source.provider?.code == "stripe"
                    || source.provider?.code == "billplz")
        ) card.merchant?.currency ?: "IDR" else null
        val provider = (source as? PaymentSource.Bank)?.provider
        // A null list gives null, and an empty list gives an empty JSON object. With duplicate
        // keys, associate keeps the last field's value.
        val additional = customFields?.let {
            JsonObject(it.associate { customField ->
                customField.key to JsonCodec.toJsonElement(customField.value)
            })
        }

        // Set only for a stored selection paid from a stored source. A wallet amount is converted
        // by its rate, for example amount 10 at rate 1.5 gives 15.0. Every other case sends null.
        val totalAmount = if (selectedPayment is PaymentOptions.Kind.Stored && source is PaymentSource.Stored) {
            if (source is PaymentSource.Stored.Wallet) source.amount * source.rate else source.amount
        } else null
        // A bank selection becomes a single OtherPayments entry. A provider without a code is sent
        // as an empty string.
        val otherPayments = selectedPayment.bank?.let { bank ->
            listOf(
                CreateOrderRequest.Payment.OtherPayments(
                    method = bank.method,
                    providerCode = bank.provider?.code ?: ""
                )
            )
        }
        // Card number and expiry come from the card detail, not from the payment source. Source is
        // "MobAppAndroid" only when the method equals "qris" ignoring case, for example "QRIS".
        val payment = CreateOrderRequest.Payment(
            totalAmount = totalAmount,
            otherPayments = otherPayments,
            method = source.method,
            paymentType = paymentType,
            walletId = walletId,
            cardNumber = card.card.maskedNumber,
            cardExp = card.card.expiry,
            bankCode = provider?.code,
            bankName = provider?.name,
            currency = currency,
            source = if (source.method
                    .equals("qris", ignoreCase = true)
            ) "MobAppAndroid" else null
        )

        // A recipient exists only when there is a shipping address. A missing name becomes an
        // empty string, and the phone falls back to the raw value when normalization returns null.
        val recipient = if (shippingAddress != null) {
            CreateOrderRequest.Recipient(
                name = shippingAddress.recipientName ?: "",
                email = buyerEmail,
                phone = PhoneNumberHelper.normalizePhoneNumber(shippingAddress.phoneNumber)
                    ?: shippingAddress.phoneNumber,
                address = shippingAddress.fullAddress,
                city = shippingAddress.city,
                zip = shippingAddress.postalCode,
                state = shippingAddress.region
            )
        } else null
        // Shipping is sent only when the method, the address and the store are all present. The
        // courier must then be non-null, or the !! throws inside the coroutine. The destination is
        // written as "latitude,longitude", for example "-6.2,106.8".
        val shipping = if (shippingMethod != null && shippingAddress != null && store != null) {
            CreateOrderRequest.Shipping(
                code = shippingMethod.code,
                courier = shippingMethod.courier!!,
                origin = store.address,
                destination = "${shippingAddress.latitude},${shippingAddress.longitude}",
                destinationCity = shippingAddress.city,
                originId = store.id,
                service = shippingMethod.service
            )
        } else null
        // A fee is added only for methods whose feeType() is "internal". Other fee types send no
        // orderFee.
        val orderFee =
            if (shippingMethod != null && shippingMethod.feeType() == "internal") CreateOrderRequest.OrderFeeRequest(
                amount = shippingMethod.fee
            )
            else null
        val orderVoucher =
            voucher?.let {
                // A voucher whose type() is null is sent with the type "egift".
                CreateOrderRequest.Voucher(
                    type = it.type() ?: "egift",
                    code = it.code
                )
            }
        val request = CreateOrderRequest(
            orderFee = orderFee,
            recipient = recipient,
            storeId = store?.id,
            payment = payment,
            items = orderItems,
            shipping = shipping,
            voucher = orderVoucher,
            additionalMetadata = additionalMetadata,
            additional = additional,
        )

        // The current user is read only after the request is complete, and it may be null.
        return CheckoutResult.Ready(request, getUser())
    }

    sealed class CheckoutResult {
        object Stopped : CheckoutResult()
        object MissingLocation : CheckoutResult()
        /**
         * Carries the finished request together with the user who was current when it was built.
         */
        class Ready(val result: CreateOrderRequest, val user: User?) : CheckoutResult()
    }

    /**
     * States in the order createOrder can emit them: Submitting first, then at most one of Failed,
     * Succeeded or Dismissed.
     */
    sealed class CreateOrderState {
        object Submitting : CreateOrderState()

        class Failed(val error: NetworkState.ApiError) : CreateOrderState()

        class Succeeded(val result: CreateOrderResponse) : CreateOrderState()

        object Dismissed : CreateOrderState()
    }

    /**
     * Every item gets the same phone and country code. Prices are divided by conversionRate, so
     * 30000 at rate 15000 gives 2.0, and a zero rate gives Infinity. The seventh argument is false
     * when a recipient name exists, otherwise null. A blank note becomes null.
     */
    fun List<CartItem>.toCreateOrderItems(
        phone: String,
        countryCode: String,
        conversionRate: Double
    ) = map { entity ->
        CreateOrderRequest.Item(
            entity.variantId,
            entity.quantity,
            phone,
            countryCode,
            entity.price / conversionRate,
            entity.recipientName,
            if (entity.recipientName != null) false else null,
            productName = entity.productName,
            productImage = entity.productImage,
            note = if (!entity.note.isNullOrBlank()) entity.note else null
        )
    }
}
