/*
 * Holds one move-group network result and, each time it is invoked, hands that same result
 * unchanged to the callback.
 */
package com.eldarel.wallet.ui.home.detail

import network.NetworkState
import com.eldarel.common.model.network.response.ResponseGeneralV2

internal class MoveGroupResultCallback(
    private val callback: (NetworkState<ResponseGeneralV2>) -> Unit,
    private val result: NetworkState<ResponseGeneralV2>
) {
    suspend operator fun invoke() {
        callback(result)
    }
}
