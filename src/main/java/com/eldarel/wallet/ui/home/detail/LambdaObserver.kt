/*
 * Adapts a plain function into a LiveData Observer, forwarding each changed value to that
 * function.
 */
package com.eldarel.wallet.ui.home.detail

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class LambdaObserver(
    private val function: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        function(value)
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    /**
     * Equality and hash come from the wrapped function, so a new wrapper around the same function
     * matches one already registered. The other object must be both an Observer and a
     * FunctionAdapter.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Observer<*>) return false
        if (other !is FunctionAdapter) return false

        return getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
