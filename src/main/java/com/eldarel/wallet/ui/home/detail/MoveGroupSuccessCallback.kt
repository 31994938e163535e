/*
 * When invoked, this hands NetworkState.Loading to the move-group callback; no response data goes
 * with it.
 */
package com.eldarel.wallet.ui.home.detail

import network.NetworkState
import com.eldarel.common.model.network.response.ResponseGeneralV2

internal class MoveGroupSuccessCallback(
    private val callback: (NetworkState<ResponseGeneralV2>) -> Unit
) {
    suspend operator fun invoke() {
        callback(NetworkState.Loading)
    }
}
