/*
 * Debounces a LiveData through coroutines in the given scope.
 */
package extensions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Each value once no other has followed it for timeMillis, as typing settles. */
fun <T> LiveData<T>.debounce(scope: CoroutineScope, timeMillis: Long = 300): LiveData<T> {
    val result = MediatorLiveData<T>()
    var job: Job? = null
    result.addSource(this) { value ->
        job?.cancel()
        // Each new value cancels the pending one: with 300 ms, values at 0 and 200 ms yield only
        // the second, at 500 ms.
        job = scope.launch {
            delay(timeMillis)
            // value must be set on the main thread, so scope must dispatch there.
            result.value = value
        }
    }
    return result
}
