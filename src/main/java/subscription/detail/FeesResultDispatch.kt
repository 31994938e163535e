/*
 * Turns a fee-list API result into a UiState for the caller, and drops any variant other than
 * Success or ApiError.
 */
package subscription.detail

import result.ApiResult
import state.UiState
import com.eldarel.common.model.network.response.FeesResponse
import subscription.detail.SubscriptionDetailFragment.CardSubscriptionViewModel
import subscription.detail.SubscriptionDetailFragment.CardSubscriptionViewModel.FeesResult

internal fun dispatchFeesResult(
    result: ApiResult<List<FeesResponse>>,
    callback: (UiState<FeesResult>) -> Unit,
    viewModel: CardSubscriptionViewModel
) {
    if (result is ApiResult.Success) {
        // The fee list is paired with the loaded subscription's current fee, which is null when
        // the view model holds no cardSubscription.
        callback.invoke(UiState.UiSuccess(FeesResult(result.value, viewModel.cardSubscription?.currentFee)))
    } else if (result is ApiResult.ApiError) {
        callback.invoke(UiState.UiError(result.value))
    }
}
