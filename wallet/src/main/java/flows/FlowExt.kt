package flows

import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Collects the flow in the scope until the scope ends. A lifecycle's scope (a fragment's, whose view is gone while
 * it waits in the back stack) hands values on only while its owner is started.
 */
@Suppress("DEPRECATION")
fun <T> Flow<T>.collectIn(scope: CoroutineScope, action: suspend (T) -> Unit): Job =
    if (scope is LifecycleCoroutineScope) scope.launchWhenStarted { collect { action(it) } }
    else scope.launch { collect { action(it) } }
