/*
 * Wraps an upstream Boolean flow so that collectors see each value negated.
 */
package com.eldarel.catalog.ui.checkout

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps a Boolean-flow to its negation. */
class ContinueStateMapFlow(private val upstream: Flow<Boolean>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect starts a fresh upstream collection through a new inverting collector.
        upstream.collect(ContinueStateMapCollector(collector))
    }
}
