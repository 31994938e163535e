/*
 * Sends a move-group request through the view model's API service. The request's JSON form goes as
 * the first argument, and the request object itself goes as the body.
 */
package com.eldarel.wallet.ui.home.detail

import com.eldarel.common.model.network.request.RequestMoveGroupV2
import core.toMoveGroupV2Json

internal class MoveGroupRequest(
    private val viewModel: CardDetailViewModel,
    private val request: RequestMoveGroupV2
) {
    // The service's second parameter keeps its default value.
    suspend operator fun invoke() =
        viewModel.apiService.moveGroupV2(request.toMoveGroupV2Json(), body = request)
}
