/*
 * Fetches the details of one card from the backend and exposes them as a Flow and as LiveData.
 */
package card

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import network.ApiService
import network.NetworkState
import network.safeApiCall

/** The user's cards, as the backend gives them. */
class CardRepo(private val apiService: ApiService) {
    /** The card with the id (its own or its wallet's); null when the backend gives none. */
    fun observeCardDetail(id: String): Flow<CardDetail?> = flow {
        // Each collection makes one request and emits once. Any result other than
        // NetworkState.Success gives null, so callers cannot tell an error from a missing card.
        emit((safeApiCall { apiService.getCardDetail(id) } as? NetworkState.Success)?.data)
    }

    /**
     * The request runs while the LiveData has active observers, and again when it becomes active
     * after a timeout.
     */
    fun observeCardLiveData(id: String): LiveData<CardDetail?> = observeCardDetail(id).asLiveData()
}
