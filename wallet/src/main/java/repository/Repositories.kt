/*
 * Turns safeApiCall's NetworkState into an ApiResult: Success passes its data on, ApiError is
 * wrapped whole, and Loading throws because a finished call cannot be loading.
 */
package repository

import network.NetworkState
import network.safeApiCall
import result.ApiResult

/** A backend call's answer as a repository gives it. */
internal suspend fun <T> apiResult(call: suspend () -> T): ApiResult<T> = when (val state = safeApiCall(call)) {
    is NetworkState.Success -> ApiResult.Success(state.data)
    is NetworkState.ApiError -> ApiResult.ApiError(state)
    NetworkState.Loading -> throw IllegalStateException("A finished call cannot be loading")
}
