/*
 * Loads the checkout's store and keeps it for later reads through currentStore. A null id answers
 * Success(null) without calling the backend.
 */
package repository

import com.eldarel.wallet.model.CatalogStore
import network.ApiService
import network.NetworkState
import network.safeApiCall

/** The store the checkout orders from, once loaded. */
class StoreSource(private val apiService: ApiService) {
    private var store: CatalogStore? = null

    fun currentStore(): CatalogStore? = store

    suspend fun load(storeId: String?): NetworkState<CatalogStore?> {
        if (storeId == null) return NetworkState.Success(null)
        // Any answer that is not Success clears the held store, so currentStore is null after a
        // failed load.
        return safeApiCall { apiService.getStore(storeId) }.also { store = (it as? NetworkState.Success)?.data }
    }
}
