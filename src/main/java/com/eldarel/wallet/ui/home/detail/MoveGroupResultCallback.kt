package com.eldarel.wallet.ui.home.detail

import network.NetworkState
import com.eldarel.common.model.network.response.GeneralV2Response

internal class MoveGroupResultCallback(
    private val callback: (NetworkState<GeneralV2Response>) -> Unit,
    private val result: NetworkState<GeneralV2Response>
) {
    suspend operator fun invoke() {
        // Forwards the stored result unchanged, whatever state it carries.
        callback(result)
    }
}
