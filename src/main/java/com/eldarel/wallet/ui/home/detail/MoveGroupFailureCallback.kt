/*
 * When invoked, this hands a fixed ApiError.ErrorMessage, which asks the user to contact support,
 * to the move-group callback.
 */
package com.eldarel.wallet.ui.home.detail

import network.NetworkState
import com.eldarel.common.model.network.response.ResponseGeneralV2

internal class MoveGroupFailureCallback(
    private val callback: (NetworkState<ResponseGeneralV2>) -> Unit
) {
    suspend operator fun invoke() {
        callback(NetworkState.ApiError.ErrorMessage("Unable to process this request, please contact us"))
    }
}
