/*
 * Loads the shipping options for the current card and selection and emits list states to the given
 * collector. With an address it takes one of two routes: a multi-option quote when the provider is
 * not Tada, delivery is enabled and a store is known, or otherwise a single fee priced by the
 * address zone. Each route emits Loading before its request and stores the raw result in
 * _shippingState. It then emits Options or Empty and last writes the chosen option, if any, to
 * _selectedFee.
 */
package com.eldarel.catalog.ui.checkout

import android.location.Location
import cart.CartItem
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import kotlinx.coroutines.flow.FlowCollector
import network.NetworkState
import repository.ShippingQuoteRepository
import repository.StoreSource
import shipping.ShippingOption
import shipping.ShippingOptionMapper
import shipping.ShippingProvider
import util.CartSplitter
import kotlin.math.ceil
import kotlin.math.max

/**
 * Collects the card × [CheckoutViewModel.ShippingSelection] and fetches shipping options,
 * then emits the resulting [CheckoutViewModel.ShippingListState]. Also populates
 * [CheckoutViewModel._shippingState] and [CheckoutViewModel._selectedFee] so the
 * rest of the pipeline (fee summary, continue-state) stays in sync.
 *
 * Selection-driven behaviour:
 * - [CheckoutViewModel.ShippingSelection.Selected.WithAddress] → fetch with that address.
 * - [CheckoutViewModel.ShippingSelection.Cleared] → [CheckoutViewModel.ShippingListState.Idle]
 *   + clear the selected fee.
 */
internal class ShippingListCollector(
    private val cartItems: List<CartItem>,
    private val vm: CheckoutViewModel,
    private val storeSource: StoreSource,
    private val quoteRepository: ShippingQuoteRepository,
) : suspend (
    FlowCollector<CheckoutViewModel.ShippingListState>,
    CardDetail?,
    CheckoutViewModel.ShippingSelection,
) -> Unit {
    override suspend operator fun invoke(
        collector: FlowCollector<CheckoutViewModel.ShippingListState>,
        card: CardDetail?,
        selection: CheckoutViewModel.ShippingSelection,
    ) {
        // Checked before the card, so clearing works even with no card.
        if (selection is CheckoutViewModel.ShippingSelection.Cleared) {
            collector.emit(CheckoutViewModel.ShippingListState.Idle)
            vm._selectedFee.value = null
            return
        }
        // Without a card nothing is emitted and the previous states stay.
        if (card == null) return
        var options = emptyList<ShippingOption>()
        var selectedFee: ShippingOption? = null

        // An empty cart or a selection without an address also leaves everything unchanged.
        if (cartItems.isNotEmpty() &&
            selection is CheckoutViewModel.ShippingSelection.Selected.WithAddress
        ) {
            // A missing program code returns before Loading is emitted.
            val zoneId = card.program.code ?: return
            val address = selection.address
            val store = storeSource.currentStore()

            if (vm.shippingProvider != ShippingProvider.Tada && vm.isDeliveryEnabled() && store != null) {
                // A null split is sent as an empty list.
                val effectType = CartSplitter.split(cartItems) ?: emptyList()
                // cartItems is non-empty here, so first() has an element.
                val programName = card.program.name ?: cartItems.first().merchantName()

                collector.emit(CheckoutViewModel.ShippingListState.Loading)
                val result = quoteRepository.fetchOptions(
                    effectType = effectType,
                    cartItems = cartItems,
                    store = store,
                    address = address,
                    zoneId = zoneId,
                    programName = programName,
                )
                    .map(ShippingListMapper)

                if (result is NetworkState.Success) {
                    val list = result.data
                    // Missing or unparsable coordinates fall back to 0.0.
                    val storeLatitude = store.latitude?.toDoubleOrNull() ?: 0.0
                    val storeLongitude = store.longitude?.toDoubleOrNull() ?: 0.0
                    val destLatitude = address.latitude ?: 0.0
                    val destLongitude = address.longitude ?: 0.0
                    val distanceMeters = FloatArray(1)
                    Location.distanceBetween(
                        storeLatitude,
                        storeLongitude,
                        destLatitude,
                        destLongitude,
                        distanceMeters,
                    )
                    // Converts metres to whole kilometres, rounded up with a floor of 1: 2300 m
                    // gives 3, and 0 m gives 1.
                    val distanceKm = max(ceil(distanceMeters[0] / 1000).toInt(), 1)
                    // For a repeated code the first option is kept.
                    val uniqueList = list.distinctBy { it.code }
                    // A card rule that is not explicitly free marks every option as not free.
                    options = uniqueList.map {
                        ShippingOptionMapper.toOption(
                            data = it,
                            distanceKm = distanceKm,
                            isFree = card.shippingRule?.isFree == true,
                        )
                    }
                    // A single option is picked automatically. With more than one, the selection
                    // stays null.
                    if (options.size == 1) {
                        selectedFee = options[0]
                    }
                }
                // Stored whether or not the request succeeded. A failure leaves options empty, so
                // Empty follows.
                vm._shippingState.value = result
            } else {
                val area = address.zone
                if (area.isNullOrBlank()) {
                    // A blank zone ends here without a request and without updating _shippingState
                    // or _selectedFee.
                    collector.emit(CheckoutViewModel.ShippingListState.Empty)
                    return
                }
                collector.emit(CheckoutViewModel.ShippingListState.Loading)
                val result = quoteRepository.fetchFee(
                    items = cartItems,
                    area = area,
                    zoneId = zoneId,
                    state = address.region,
                )
                if (result is NetworkState.Success) {
                    val fee = result.data
                    // The fee becomes one fixed regular option, and a null price counts as 0.0.
                    val option = ShippingOption(
                        provider = ShippingProvider.Tada,
                        serviceCode = "regular",
                        serviceName = "Regular",
                        estimate = fee.estimate,
                        amount = (fee.price ?: 0.0),
                        minDays = fee.minDays,
                        maxDays = fee.maxDays,
                    )
                    options = listOf(option)
                    selectedFee = option
                }

                vm._shippingState.value = result
            }
            collector.emit(
                if (options.isNotEmpty()) {
                    CheckoutViewModel.ShippingListState.Options(options)
                } else {
                    CheckoutViewModel.ShippingListState.Empty
                }
            )
            // Written after the list is emitted. It is null when the request failed or when
            // several options need a choice.
            vm._selectedFee.value = selectedFee
        }
    }
}
