/*
 * Forwards each Boolean it receives to the downstream collector inverted.
 */
package com.eldarel.catalog.ui.checkout

import kotlinx.coroutines.flow.FlowCollector

class ContinueStateMapCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        downstream.emit(!value)
    }
}
