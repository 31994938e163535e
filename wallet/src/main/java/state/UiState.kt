/*
 * Screen state: Loading, UiSuccess with its data, or UiError holding the network layer's ApiError
 * as it came.
 */
package state

import network.NetworkState

/**
 * What a screen shows for one piece of work.
 */
sealed class UiState<out T> {
    object Loading : UiState<Nothing>()

    data class UiSuccess<out T>(val data: T) : UiState<T>()

    data class UiError(val error: NetworkState.ApiError) : UiState<Nothing>()
}
