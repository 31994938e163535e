/*
 * Gives the view models one place for their coroutine setup; scope is open, so a subclass may
 * replace viewModelScope with its own.
 */
package com.eldarel.wallet.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

open class BaseViewModel : ViewModel() {
    /** Ends with the view model. */
    open val scope: CoroutineScope get() = viewModelScope

    /** For work on the device's storage. */
    val dispatcher: CoroutineDispatcher = Dispatchers.IO
}
