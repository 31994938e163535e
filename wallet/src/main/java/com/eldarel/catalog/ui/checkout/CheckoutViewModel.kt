/*
 * The state of the catalog checkout. refresh loads the store, the addresses, the cart with its
 * fees, and the vouchers into private state flows. onCardSelected triggers the first load. Those
 * flows combine step by step. The address state drives the shipping selection and the shipping
 * list. The fees, the chosen shipping fee and the voucher give the total and the price info.
 * Completeness and shipping errors give continueState, which becomes actionState. When actionState
 * is Navigate, preparePinRequest builds pinRequest, which createPinArguments turns into the PIN
 * step's arguments. Submit goes through placeOrder instead.
 */
package com.eldarel.catalog.ui.checkout

import adapter.ProductAdapter
import app.core.PhoneNumberHelper
import app.model.User
import com.eldarel.common.model.network.request.CreateOrderRequest
import com.eldarel.common.model.network.response.CreateOrderResponse
import com.eldarel.wallet.datasource.model.PaymentSource
import com.eldarel.wallet.model.PhoneNumber
import com.eldarel.wallet.ui.pin.PinContract
import payment.PaymentOptions
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import app.core.AmountFormatter
import cart.CartItem
import catalog.CatalogType
import checkout.BaseCheckoutViewModel
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.datasource.db.cache.entity.ShippingAddress
import com.eldarel.wallet.datasource.model.RateValue2
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import network.NetworkState
import network.safeApiCall
import order.CartRepository
import order.ContinueBlock
import order.FeeSnapshot
import order.OrderRepository
import repository.LocationRepository
import repository.ShippingQuoteRepository
import repository.StoreSource
import shipping.ShippingOption
import shipping.ShippingProvider
import voucher.CheckoutVoucher

/**
 * The checkout of a card's catalog cart (catalogType) at a store: the products, the delivery address and fee, the
 * vouchers, the fees and the total, and whether the order can be paid.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class CheckoutViewModel(
    private val app: TadaApp,
    cardNumber: String,
    val catalogType: CatalogType,
    private val storeId: String?,
    private val cartRepository: CartRepository = CartRepository(app.apiService),
    private val orderRepository: OrderRepository = OrderRepository(app.apiService),
    private val storeSource: StoreSource = StoreSource(app.apiService),
) : BaseCheckoutViewModel(
    cardNumber, app.cardRepo, cartRepository, app.userRepo, LocationRepository(app), orderRepository,
) {
    /**
     * Chosen in actionState. Navigate also triggers preparePinRequest.
     */
    sealed class ActionState {
        sealed class Enabled : ActionState() {
            /** Paid from the card's balance, after the PIN. */
            object Navigate : Enabled()

            /** Paid by bank, from where the device is. */
            object Submit : Enabled()
        }

        object Disabled : ActionState()
    }

    /**
     * Made by ContinueStateCollector. Only Enabled lets actionState offer a payment.
     */
    sealed class ContinueState {
        object Enabled : ContinueState()

        sealed class Disabled : ContinueState() {
            class Blocked(val block: ContinueBlock) : Disabled()

            object Plain : Disabled()
        }
    }

    /**
     * Set by each refresh, either to the first failure it met or to None.
     */
    sealed class SnackbarState {
        class Error(val error: NetworkState.ApiError) : SnackbarState()

        object None : SnackbarState()
    }

    /**
     * Loading is set each time a refresh starts loading vouchers. A Loaded null list reads as an
     * empty list in fieldStates.
     */
    sealed class VoucherState {
        object Loading : VoucherState()

        class Loaded(val vouchers: List<CheckoutVoucher>?) : VoucherState()
    }

    /**
     * Derived in addressState. Hidden is checked before any load state.
     */
    sealed class AddressState {
        /** The catalog's orders are not delivered. */
        object Hidden : AddressState()

        object Loading : AddressState()

        sealed class Loaded : AddressState() {
            sealed class Selected(val address: ShippingAddress) : Loaded() {
                class Saved(address: ShippingAddress) : Selected(address)

                /** The address has no recipient: the user types one in. */
                class Custom(address: ShippingAddress, val recipientName: String?, val phoneNumber: String?) : Selected(address)
            }

            /** The store delivers to this address only. */
            class Fixed(val address: ShippingAddress) : Loaded()

            /** The address has no place on the map, so nothing delivers to it. */
            object Unavailable : Loaded()

            object Empty : Loaded()
        }

        sealed class Error : AddressState() {
            class Remote(val error: NetworkState.ApiError) : Error()

            object Unknown : Error()
        }
    }

    /**
     * Derived in discountInfo from the chosen voucher's type and discount.
     */
    sealed class DiscountState {
        sealed class Applied(val amount: Double) : DiscountState() {
            class Manual(amount: Double) : Applied(amount)

            class Coupon(amount: Double) : Applied(amount)
        }
    }

    /**
     * Loading is dropped before this state is made, so a reload keeps the last selection instead
     * of clearing it.
     */
    sealed class ShippingSelection {
        object Cleared : ShippingSelection()

        sealed class Selected : ShippingSelection() {
            /**
             * A data class, so distinctUntilChanged compares it by its address's equals.
             */
            data class WithAddress(val address: ShippingAddress) : Selected()
        }
    }

    sealed class ShippingListState {
        object Idle : ShippingListState()

        object Loading : ShippingListState()

        object Empty : ShippingListState()

        data class Options(val options: List<ShippingOption>) : ShippingListState()
    }

    /** A row of the summary; rate: its amount, and the card's part of it. */
    data class FeeLine(
        val code: String?,
        val name: String?,
        val label: String?,
        val description: String?,
        val rate: RateValue2,
        val isPickup: Boolean,
        val isFree: Boolean,
    )

    /** The summary's rows and the total to pay, once known. */
    data class PriceInfo(val lines: List<FeeLine>?, val total: Double?)

    /** The vouchers' flows: the list, whether it loads, and the discount of the chosen one. */
    class FieldStates(val vouchers: Flow<List<CheckoutVoucher>>, val voucherStatus: Flow<Boolean>, val voucherTotal: Flow<Double?>)

    /**
     * A getter, so each read calls getCardDetailFlow again.
     */
    val cardDetail: StateFlow<CardDetail?> get() = getCardDetailFlow()
    /**
     * Typed by the user for a Custom address. recipientInfo and phoneInfo watch these flows, and
     * deliveryAddress copies them into the order.
     */
    val recipientName = MutableStateFlow<String?>(null)
    val phoneNumber = MutableStateFlow<String?>(null)
    /**
     * A choice here takes priority over the first address in the loaded list.
     */
    val selectedAddress = MutableStateFlow<ShippingAddress?>(null)

    /**
     * Null until the first cart loads. shippingList and items wait for a non-null value.
     */
    private val cart = MutableStateFlow<List<CartItem>?>(null)
    /**
     * Kept from the last successful fee load. A failed load leaves the old snapshot in place.
     */
    private val fees = MutableStateFlow<FeeSnapshot?>(null)
    /**
     * Starts as Loading and stays so for catalogs that are not delivered, because refresh never
     * loads their addresses. addressState checks Hidden first for that reason.
     */
    private val addressLoad = MutableStateFlow<NetworkState<List<ShippingAddress>>>(NetworkState.Loading)
    /**
     * When set, it wins over any address that was chosen or loaded. It is reset to null when the
     * store fails to load.
     */
    private val storeFixedAddress = MutableStateFlow<ShippingAddress?>(null)
    private val _voucherState = MutableStateFlow<VoucherState>(VoucherState.Loading)
    private val _selectedVoucher = MutableStateFlow<CheckoutVoucher?>(null)
    /**
     * Set from coroutines in viewModelScope, which run on the main thread, so assigning value is
     * allowed.
     */
    private val _snackbarState = MutableLiveData<SnackbarState>()
    internal val _selectedFee = MutableStateFlow<ShippingOption?>(null)
    /**
     * An ApiError here goes into continueState through ContinueStateCombineLambda.
     */
    internal val _shippingState = MutableStateFlow<NetworkState<*>?>(null)
    /**
     * Makes sure onCardSelected triggers only one refresh.
     */
    private var loaded = false

    /**
     * Read from the current store each time. With no store loaded, ShippingProvider.of gets null.
     */
    val shippingProvider: ShippingProvider get() = ShippingProvider.of(storeSource.currentStore()?.shippingProvider)

    /**
     * False while no store is loaded.
     */
    fun isDeliveryEnabled(): Boolean = storeSource.currentStore()?.isDelivery == true

    val voucherState: StateFlow<VoucherState> = _voucherState
    val selectedVoucher: StateFlow<CheckoutVoucher?> = _selectedVoucher
    val snackbarState: LiveData<SnackbarState> = _snackbarState

    /**
     * For a delivered catalog whose addresses loaded with none chosen, the first address is used.
     * It is Unavailable without both coordinates, Custom with a blank recipient, and Saved
     * otherwise. A fixed store address only shows after the address load succeeds, because the
     * Loading and error branches come first.
     */
    val addressState: StateFlow<AddressState> =
        combine(addressLoad, selectedAddress, storeFixedAddress) { load, selected, fixed ->
            val address = selected ?: (load as? NetworkState.Success)?.data?.firstOrNull()
            when {
                !catalogType.isDelivered -> AddressState.Hidden
                load is NetworkState.Loading -> AddressState.Loading
                load is NetworkState.ApiError.ResponseError -> AddressState.Error.Remote(load)
                load is NetworkState.ApiError -> AddressState.Error.Unknown
                fixed != null -> AddressState.Loaded.Fixed(fixed)
                address == null -> AddressState.Loaded.Empty
                address.latitude == null || address.longitude == null -> AddressState.Loaded.Unavailable
                // recipientName and phoneNumber are read here but are not inputs to combine, so
                // typing does not re-emit this state. The user's name and phone only fill in
                // values the user has not typed.
                address.recipientName.isNullOrBlank() -> getUser().let { user ->
                    AddressState.Loaded.Selected.Custom(address, recipientName.value ?: user?.name, phoneNumber.value ?: user?.phone)
                }
                else -> AddressState.Loaded.Selected.Saved(address)
            }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, AddressState.Loading)

    /**
     * Hidden, Empty, Unavailable and the errors all clear the selection. distinctUntilChanged
     * stops the same address from asking for shipping offers again.
     */
    private val shippingSelection: Flow<ShippingSelection> = addressState.map { state ->
        when (state) {
            is AddressState.Loaded.Selected -> ShippingSelection.Selected.WithAddress(state.address)
            is AddressState.Loaded.Fixed -> ShippingSelection.Selected.WithAddress(state.address)
            // Returning null here lets filterNotNull drop the Loading state.
            AddressState.Loading -> null
            else -> ShippingSelection.Cleared
        }
    }.filterNotNull().distinctUntilChanged()

    /** The delivery offers for the cart and the address (ShippingListCollector). */
    val shippingList: StateFlow<ShippingListState> = cart.filterNotNull().flatMapLatest { items ->
        combineTransform(cardDetail, shippingSelection, ShippingListCollector(items, this, storeSource, ShippingQuoteRepository(app.apiService)))
    }.stateIn(viewModelScope, SharingStarted.Eagerly, ShippingListState.Idle)

    /**
     * Null while no voucher is chosen. For example, a voucher with type() "coupon" and discount
     * 5.0 gives Coupon(5.0); any other type gives Manual.
     */
    val discountInfo: Flow<DiscountState?> = _selectedVoucher.map { voucher ->
        voucher?.let { if (it.type() == "coupon") DiscountState.Applied.Coupon(it.discount) else DiscountState.Applied.Manual(it.discount) }
    }

    /** None while the delivery is needed and no fee is chosen; nothing under a free rule or without delivery. */
    private val deliveryFee: Flow<Double?> = combine(_selectedFee, addressState, fees) { fee, state, snapshot ->
        when {
            state is AddressState.Hidden || snapshot?.isFree == true -> 0.0
            else -> fee?.amount
        }
    }

    /**
     * A null snapshot gives null fee lines. total is cold, so priceInfo, isComplete, actionState
     * and totalState each run their own combine of it.
     */
    private val total: Flow<Double?> = combine(
        fees.map { snapshot -> snapshot?.let { it.linesByCode.values.flatten() + it.extraLines } },
        deliveryFee, discountInfo, flowOf(0), TotalAmountLambda(),
    )

    /**
     * The inner combine builds the summary lines through CombinedFeeLambda, and the outer one
     * pairs them with the total. Both run only while the LiveData is observed.
     */
    val priceInfo: LiveData<PriceInfo> = combine(
        combine(fees, _selectedFee, discountInfo, CombinedFeeLambda(app, this)), total, ::PriceInfo,
    ).asLiveData()

    /**
     * True means a Custom address is still missing a typed name. Saved and Fixed addresses never
     * need one.
     */
    val recipientInfo: Flow<Boolean> = combine(addressState, recipientName) { state, name ->
        state is AddressState.Loaded.Selected.Custom && name.isNullOrBlank()
    }

    val phoneInfo: Flow<Boolean> = combine(addressState, phoneNumber) { state, phone ->
        state is AddressState.Loaded.Selected.Custom && phone.isNullOrBlank()
    }

    /** Complete: products, a total, and where the order goes with its recipient. */
    private val isComplete: Flow<Boolean> = combine(cart, total, addressState, recipientInfo, phoneInfo) { items, total, address, noName, noPhone ->
        !items.isNullOrEmpty() && total != null && !noName && !noPhone &&
            (address is AddressState.Hidden || address is AddressState.Loaded.Selected || address is AddressState.Loaded.Fixed)
    }

    /** The continue state of ContinueStateCollector, from the one flow that is true while the checkout is incomplete. */
    private val continueState: Flow<ContinueState> = flow {
        // The incomplete flow itself is used as the key of the map passed on, with its current
        // value as the entry.
        val incomplete = ContinueStateMapFlow(isComplete)
        // The second input is true while the last shipping request failed. The collector emits the
        // chosen ContinueState into this flow builder.
        combine(incomplete.map { mapOf(incomplete to it) }, _shippingState.map { it is NetworkState.ApiError }, ContinueStateCombineLambda())
            .collect(ContinueStateCollector(this))
    }

    /** Enabled: the card's balance pays a total it covers, after the PIN; a bank pays any other. */
    val actionState: LiveData<ActionState> = combine(continueState, total, cardDetail) { state, total, card ->
        when {
            state !is ContinueState.Enabled -> ActionState.Disabled
            total != null && (card?.wallet?.balance ?: 0.0) >= total -> ActionState.Enabled.Navigate
            else -> ActionState.Enabled.Submit
        }
    }.onEach { if (it is ActionState.Enabled.Navigate) preparePinRequest() }.asLiveData()

    /**
     * Collected eagerly, so paymentSelection can read the latest total without suspending. It is
     * null until the total first emits.
     */
    private val totalState: StateFlow<Double?> = total.stateIn(viewModelScope, SharingStarted.Eagerly, null)
    /**
     * Null until a preparePinRequest run gets a Ready result. A run that gets any other result
     * sets it back to null.
     */
    private var pinRequest: CreateOrderRequest? = null

    /**
     * Only SHOP catalogs have vouchers. A null value here also makes refresh skip loading them.
     */
    val fieldStates: FieldStates? = if (catalogType == CatalogType.SHOP) FieldStates(
        vouchers = _voucherState.map { (it as? VoucherState.Loaded)?.vouchers.orEmpty() },
        voucherStatus = _voucherState.map { it is VoucherState.Loading },
        voucherTotal = _selectedVoucher.map { it?.discount },
    ) else null

    val items: LiveData<List<CartItem>> = cart.filterNotNull().asLiveData()
    val orderSummary: LiveData<FeeSnapshot?> = fees.asLiveData()
    val cardState: LiveData<CardDetail?> get() = getCardDetailLiveData()
    /**
     * True while a voucher is chosen.
     */
    val voucherSelection: LiveData<Boolean> = _selectedVoucher.map { it != null }.asLiveData()
    val adapterConfig = ProductAdapter.Config { AmountFormatter.formatCurrency(it) }

    /** The buyer's name and phone number. */
    val recipientText: LiveData<String?> = flow {
        emit(getUser()?.let { user -> listOfNotNull(user.name, user.phone).joinToString(" · ") })
    }.asLiveData()

    /** The first card loaded starts the checkout. */
    fun onCardSelected(card: CardDetail) {
        if (loaded) return
        loaded = true
        refresh()
    }

    /**
     * Passing null removes the discount from discountInfo and from the total.
     */
    fun selectVoucher(voucher: CheckoutVoucher?) {
        _selectedVoucher.value = voucher
    }

    /** Loads the store, the addresses, the cart with its fees, and the vouchers anew. */
    fun refresh() {
        viewModelScope.launch {
            val failures = mutableListOf<NetworkState.ApiError>()
            val store = storeSource.load(storeId)
            (store as? NetworkState.ApiError)?.let(failures::add)
            storeFixedAddress.value = (store as? NetworkState.Success)?.data?.fixedAddress
            if (catalogType.isDelivered) {
                // Setting Loading again makes addressState Loading. shippingSelection drops that,
                // so the current shipping offers stay while the addresses reload.
                addressLoad.value = NetworkState.Loading
                val addresses = safeApiCall { app.apiService.getAddresses().addresses }
                // The addresses are written to the cache before the new list is published.
                if (addresses is NetworkState.Success) app.cacheDatabase.insertAll(addresses.data)
                addressLoad.value = addresses
            }
            when (val items = cartRepository.getCart(getCardNumber(), catalogType, storeId)) {
                is NetworkState.Success -> {
                    cart.value = items.data
                    // Fees are requested only after the cart has loaded successfully. A failed
                    // cart load keeps both the old cart and the old fees.
                    when (val snapshot = orderRepository.getFees(getCardNumber(), catalogType, storeId, items.data)) {
                        is NetworkState.Success -> fees.value = snapshot.data
                        is NetworkState.ApiError -> failures += snapshot
                        else -> Unit
                    }
                }
                is NetworkState.ApiError -> failures += items
                else -> Unit
            }
            if (fieldStates != null) {
                _voucherState.value = VoucherState.Loading
                when (val vouchers = orderRepository.getVouchers(getCardNumber(), storeId)) {
                    is NetworkState.Success -> _voucherState.value = VoucherState.Loaded(vouchers.data)
                    is NetworkState.ApiError -> failures += vouchers
                    else -> Unit
                }
            }
            // Only the first failure is shown. A refresh with no failures sets None, which
            // replaces an earlier error.
            _snackbarState.value = failures.firstOrNull()?.let { SnackbarState.Error(it) } ?: SnackbarState.None
        }
    }

    /** The PIN step's arguments: the user, and the order the PIN sends; null while the order cannot be made. */
    fun createPinArguments(): Bundle? {
        // Returns null until preparePinRequest has built a request. The user is the one stored by
        // that same run.
        val request = pinRequest ?: return null
        val user = recipientUser
        return PinContract.Input(user?.id, user?.phone?.let { PhoneNumber.parse(it) }, request).toBundle()
    }

    /** Places the order, paid by bank, from where the device is (BaseCheckoutViewModel.createOrder). */
    fun placeOrder(callback: (CreateOrderState) -> Unit) {
        // The bank payment reads the chosen fee and voucher at the time of the call, not when the
        // action became enabled.
        viewModelScope.launch {
            val user = getUser()
            createOrder(
                paymentSelection(ActionState.Enabled.Submit), orderItems(user), user?.email, deliveryAddress(), catalogType,
                storeSource.currentStore(), _selectedFee.value, _selectedVoucher.value, callback = callback,
            )
        }
    }

    /** An order the PIN made keeps the cart as createOrder's rule says: only while it waits at its paymentUrl. */
    fun onPinOrderMade(response: CreateOrderResponse) {
        // The store id is read at the time the response arrives.
        if (response.paymentUrl == null) clearCart(catalogType, storeSource.currentStore()?.id)
    }

    /** The order the PIN will send, paid from the card's balance, built while the checkout is payable so and again once the device's place is allowed. */
    fun preparePinRequest() {
        viewModelScope.launch {
            // Without a card, the earlier pinRequest is kept.
            val card = cardDetail.value ?: return@launch
            val user = getUser()
            // Stored before the request is built, so createPinArguments sends this user with the
            // request.
            recipientUser = user
            val result = generateRequest(
                card, paymentSelection(ActionState.Enabled.Navigate), orderItems(user), user?.email, deliveryAddress(),
                _selectedFee.value, storeSource.currentStore(), _selectedVoucher.value,
            )
            // Only a Ready result gives a request. Any other result clears the previous one.
            pinRequest = (result as? CheckoutResult.Ready)?.result
        }
    }

    private var recipientUser: User? = null

    /** The card's balance pays the whole total (Navigate); otherwise the bank does. */
    private fun paymentSelection(action: ActionState): PaymentOptions.PaymentSelection =
        if (action is ActionState.Enabled.Navigate) {
            // The wallet pays the total read from totalState, or 0.0 while no total is known yet.
            PaymentOptions.Kind.Stored(PaymentSource.Stored.Wallet(cardDetail.value?.wallet?.walletId, totalState.value ?: 0.0, 1.0))
        } else {
            PaymentOptions.PaymentSelection(PaymentSource.Bank(BANK))
        }

    /**
     * A cart that is not loaded gives no items. A user without a phone sends an empty phone with
     * the dial code of the device's country.
     */
    private fun orderItems(user: User?): List<CreateOrderRequest.Item> =
        cart.value.orEmpty().toCreateOrderItems(user?.phone.orEmpty(), PhoneNumberHelper.buildCountryCode(app).dialCode, 1.0)

    /** Where the order goes: the chosen address, with the typed recipient of a custom one. */
    private fun deliveryAddress(): ShippingAddress? = when (val state = addressState.value) {
        is AddressState.Loaded.Selected.Custom -> state.address.copy(recipientName = recipientName.value, phoneNumber = phoneNumber.value)
        is AddressState.Loaded.Selected -> state.address
        is AddressState.Loaded.Fixed -> state.address
        else -> null
    }

    companion object {
        /** The bank the checkout pays through: the app has no choice of bank. */
        private val BANK = PaymentSource.Provider("billplz", "Billplz")
    }
}
