/*
 * Fetches PIN info for a phone, email and name, and converts safeApiCall's NetworkState into an
 * ApiResult. Success carries the response whole, and every other state is cast to ApiError.
 */
package repository

import com.eldarel.common.model.network.request.PinInfoRequest
import com.eldarel.common.model.network.response.PinInfoResponse
import network.ApiService
import network.NetworkState
import network.safeApiCall
import result.ApiResult

/** The user's PIN, as the backend knows it. */
class AuthRepository(private val apiService: ApiService) {
    suspend fun getPinInfo(phone: String?, email: String?, name: String?): ApiResult<PinInfoResponse> =
        when (val state = safeApiCall { apiService.getPinInfo(PinInfoRequest(phone, email, name)) }) {
            is NetworkState.Success -> ApiResult.Success(state.data)
            else -> ApiResult.ApiError(state as NetworkState.ApiError)
        }
}
