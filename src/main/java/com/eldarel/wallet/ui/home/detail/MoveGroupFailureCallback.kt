package com.eldarel.wallet.ui.home.detail

import network.NetworkState
import com.eldarel.common.model.network.response.GeneralV2Response

internal class MoveGroupFailureCallback(
    private val callback: (NetworkState<GeneralV2Response>) -> Unit
) {
    suspend operator fun invoke() {
        // Always reports one fixed user-facing message, whatever caused the failure.
        callback(NetworkState.Error.Message("Unable to process this request, please contact us"))
    }
}
