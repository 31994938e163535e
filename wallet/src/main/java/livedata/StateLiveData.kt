/*
 * Runs one backend call and exposes its data and its state as LiveData.
 */
package livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import network.NetworkState
import network.safeApiCall

/**
 * One backend call, made at once in the scope: its answer as the value once it succeeds, and its state (Loading,
 * then the result) in state.
 */
class StateLiveData<R>(scope: CoroutineScope, block: suspend () -> R) : LiveData<R?>() {
    val state = MutableLiveData<NetworkState<R>>(NetworkState.Loading)

    init {
        scope.launch {
            val result = safeApiCall(block)
            // value is set before state, so a state observer that sees Success finds the data
            // already in place; both need the scope on the main thread.
            if (result is NetworkState.Success) value = result.data
            state.value = result
        }
    }
}
