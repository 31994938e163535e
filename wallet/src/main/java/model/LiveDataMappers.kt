/*
 * Narrows UI state to its data.
 */
package model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import state.UiState

object LiveDataMappers {
    /** The data of each success. */
    fun <T> mapToData(source: LiveData<UiState<T>>): LiveData<T> = MediatorLiveData<T>().apply {
        // Other states are dropped, so the result keeps the last success's data.
        addSource(source) { if (it is UiState.UiSuccess) value = it.data }
    }
}
