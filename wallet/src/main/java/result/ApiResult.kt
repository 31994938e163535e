/*
 * Repository results: Success carries the data, and ApiError wraps the NetworkState.ApiError
 * unchanged.
 */
package result

import network.NetworkState

/**
 * A repository's answer: the data, or the backend's error.
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()

    data class ApiError(val error: NetworkState.ApiError) : ApiResult<Nothing>()
}
