package com.eldarel.catalog.ui.checkout

import kotlinx.coroutines.flow.Flow

/**
 * Pairs the per-flow state map with the error flag.
 */
internal class ContinueStateCombineLambda :
    suspend (Map<Flow<Boolean>, Boolean>, Boolean) -> Pair<Map<Flow<Boolean>, Boolean>, Boolean> {
    /**
     * No logic here; pairing lets one collector see both values together.
     */
    override suspend operator fun invoke(
        states: Map<Flow<Boolean>, Boolean>,
        showError: Boolean,
    ): Pair<Map<Flow<Boolean>, Boolean>, Boolean> = states to showError
}
