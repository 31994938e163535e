/*
 * Merges two LiveData sources into one through a reducer.
 */
package livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

object LiveDataCombiner {
    /** The reducer's value of the latest of both sources, each time either changes; a null value is not sent. */
    fun <A, B, R> combine(first: LiveData<A>, second: LiveData<B>, reducer: (A?, B?) -> R?): LiveData<R> =
        MediatorLiveData<R>().apply {
            // Reads both current values, so before a source has a value its side is null; a null
            // result keeps the last value.
            val update = { reducer(first.value, second.value)?.let { value = it } }
            addSource(first) { update() }
            addSource(second) { update() }
        }
}
