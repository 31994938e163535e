/*
 * Asks the backend for delivery prices, either courier quotes for a store and address or a zone's
 * flat fee. Both calls return safeApiCall's NetworkState as it is, not an ApiResult, so callers
 * handle NetworkState.ApiError themselves.
 */
package repository

import cart.CartItem
import com.eldarel.common.model.network.request.ShippingFeeRequest
import com.eldarel.common.model.network.request.ShippingOptionRequest
import com.eldarel.common.model.network.response.ShippingFeeResponse
import com.eldarel.common.model.network.response.ShippingOptionsResponse
import com.eldarel.wallet.datasource.db.cache.entity.ShippingAddress
import com.eldarel.wallet.model.CatalogStore
import network.ApiService
import network.NetworkState
import network.safeApiCall

/** Delivery prices: couriers' quotes from a store, or the zone's fee. */
class ShippingQuoteRepository(private val apiService: ApiService) {
    suspend fun fetchOptions(
        effectType: List<String>,
        cartItems: List<CartItem>,
        store: CatalogStore,
        address: ShippingAddress,
        zoneId: String,
        programName: String,
    ): NetworkState<ShippingOptionsResponse> = safeApiCall {
        // Positions go as "latitude,longitude" strings, so a store at -6.2 and 106.8 sends
        // "-6.2,106.8"; the address is formatted the same way.
        apiService.getShippingOptions(
            ShippingOptionRequest(
                effectType, cartItems, store.id, "${store.latitude},${store.longitude}",
                "${address.latitude},${address.longitude}", zoneId, programName,
            )
        )
    }

    /**
     * The zone's fee for the items; a null state is passed into the request unchanged.
     */
    suspend fun fetchFee(items: List<CartItem>, area: String, zoneId: String, state: String?): NetworkState<ShippingFeeResponse> =
        safeApiCall { apiService.getShippingFee(ShippingFeeRequest(items, area, zoneId, state)) }
}
