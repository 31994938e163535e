/*
 * Turns a pair of per-flow flags and an error flag into a continue-button state for the downstream
 * collector.
 */
package com.eldarel.catalog.ui.checkout

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import order.ContinueBlock

internal class ContinueStateCollector(
    private val downstream: FlowCollector<CheckoutViewModel.ContinueState>,
) : FlowCollector<Pair<Map<Flow<Boolean>, Boolean>, Boolean>> {

    override suspend fun emit(
        value: Pair<Map<Flow<Boolean>, Boolean>, Boolean>
    ) {
        val (stateMap, showError) = value
        // An empty map counts as all true, so it leads to one of the Disabled states.
        val allTrue = stateMap.values.all { it }
        if (!allTrue) {
            // Any false value enables continuing, whatever showError is.
            downstream.emit(CheckoutViewModel.ContinueState.Enabled)
        } else if (showError) {
            downstream.emit(CheckoutViewModel.ContinueState.Disabled.Blocked(ContinueBlock.Generic()))
        } else {
            downstream.emit(CheckoutViewModel.ContinueState.Disabled.Plain)
        }
    }
}
