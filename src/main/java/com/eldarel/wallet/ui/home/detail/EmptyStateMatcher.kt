/*
 * A function object that is true only while the network state is Loading and no detail state
 * exists yet.
 */
package com.eldarel.wallet.ui.home.detail

import network.NetworkState

object EmptyStateMatcher : (CardDetailViewModel.DetailState?, NetworkState<*>) -> Boolean {
    override fun invoke(detailState: CardDetailViewModel.DetailState?, networkState: NetworkState<*>): Boolean {
        return networkState is NetworkState.Loading && detailState == null
    }
}
