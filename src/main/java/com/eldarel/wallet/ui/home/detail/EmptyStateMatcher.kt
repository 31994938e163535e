package com.eldarel.wallet.ui.home.detail

import network.NetworkState

object EmptyStateMatcher : (CardDetailViewModel.DetailState?, NetworkState<*>) -> Boolean {
    override fun invoke(p1: CardDetailViewModel.DetailState?, p2: NetworkState<*>): Boolean {
        // True only while loading before any detail state exists.
        return p2 is NetworkState.Loading && p1 == null
    }
}
