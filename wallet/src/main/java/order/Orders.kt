/*
 * Wraps the cart, voucher, fee and order endpoints of ApiService. Most calls return the
 * NetworkState from safeApiCall, while createOrder converts it to ApiResult. FeeSnapshot turns a
 * fee response into checkout FeeLines, grouped per item name plus the extra fees.
 */
package order

import android.content.Context
import app.core.toCreateOrderJson
import cart.CartItem
import catalog.CatalogType
import com.eldarel.catalog.R
import com.eldarel.catalog.ui.checkout.CheckoutViewModel.FeeLine
import com.eldarel.common.model.network.request.CreateOrderRequest
import com.eldarel.common.model.network.request.OrderFeeRequest
import com.eldarel.common.model.network.request.OrdersVoucherListRequest
import com.eldarel.common.model.network.response.CreateOrderResponse
import com.eldarel.common.model.network.response.OrderFeesResponse
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.datasource.model.RateValue2
import network.ApiService
import network.NetworkState
import network.safeApiCall
import result.ApiResult
import voucher.CheckoutVoucher

/** The catalog carts of the user's cards. */
class CartRepository(private val apiService: ApiService) {
    suspend fun getCart(cardNumber: String, catalogType: CatalogType, storeId: String?): NetworkState<List<CartItem>> =
        safeApiCall { apiService.getCart(cardNumber, catalogType.value, storeId).items }

    /**
     * safeApiCall absorbs HTTP and I/O failures into a state that is dropped here, so the caller
     * learns nothing of the outcome.
     */
    suspend fun clearCatalogCart(cardNumber: String, catalogType: CatalogType, storeId: String?) {
        safeApiCall { apiService.clearCart(cardNumber, catalogType.value, storeId) }
    }
}

/** Orders: their fees and vouchers before, and making them. */
class OrderRepository(private val apiService: ApiService) {
    /**
     * On success, the response's inner data is unwrapped. The request is sent both as the JSON
     * from toCreateOrderJson and as the object itself.
     */
    suspend fun createOrder(request: CreateOrderRequest): ApiResult<CreateOrderResponse> =
        when (val state = safeApiCall { apiService.createOrder(request.toCreateOrderJson(), request) }) {
            is NetworkState.Success -> ApiResult.Success(state.data.data)
            is NetworkState.ApiError -> ApiResult.ApiError(state)
            // safeApiCall never returns Loading, so this branch only makes the when exhaustive.
            NetworkState.Loading -> ApiResult.ApiError(NetworkState.ApiError.ErrorMessage("Loading"))
        }

    suspend fun getVouchers(cardNumber: String, storeId: String?): NetworkState<List<CheckoutVoucher>> =
        safeApiCall { apiService.getOrderVouchers(OrdersVoucherListRequest(cardNumber, storeId)).vouchers }

    /**
     * The FeeSnapshot is built inside the call, so its constructor runs only on a successful
     * response.
     */
    suspend fun getFees(cardNumber: String, catalogType: CatalogType, storeId: String?, items: List<CartItem>): NetworkState<FeeSnapshot> =
        safeApiCall { FeeSnapshot(apiService.getOrderFee(OrderFeeRequest(cardNumber, catalogType.value, storeId, items))) }
}

/** A cart's fee lines: the items by product, the other fees, and the delivery rule. */
class FeeSnapshot(val response: OrderFeesResponse) {
    /**
     * Items without a name go under an empty-string key. For example, items named A, A and B give
     * {A: two lines, B: one line}.
     */
    val linesByCode: Map<String, List<FeeLine>> = response.items.groupBy({ it.name.orEmpty() }) { line(it) }
    val extraLines: List<FeeLine> = response.fees.map { line(it) }
    /**
     * rule, isPickup, unitCount and isFree are getters over response, not stored fields, so line()
     * can read them while linesByCode and extraLines initialize. Stored vals declared below those
     * two would still be false or null at that point.
     */
    val rule: CardDetail.ShippingRule? get() = response.rule
    val isPickup: Boolean get() = response.isPickup
    val unitCount: Int get() = response.unitCount
    val isFree: Boolean get() = rule?.isFree == true

    /** How many items the delivery carries. */
    fun label(context: Context): String = context.getString(R.string.checkout_units, unitCount)

    /**
     * A missing amount counts as 0.0, and every line takes the snapshot's pickup and free flags.
     */
    private fun line(fee: com.eldarel.common.model.network.response.OrderFeeResponse) = FeeLine(
        fee.name, fee.name, fee.name, null, RateValue2.Rate(fee.amount ?: 0.0, fee.amount ?: 0.0), isPickup, isFree,
    )
}

/** Why the checkout cannot go on. */
sealed class ContinueBlock {
    class Generic : ContinueBlock()
}
