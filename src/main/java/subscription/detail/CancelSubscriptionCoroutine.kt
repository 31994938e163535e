/*
 * Sends a cancel request for one subscription id through the view model's subscription API. It
 * then switches to the main dispatcher so the callback receives the UiState on the UI thread.
 */
package subscription.detail

import result.ApiResult
import state.UiState
import com.eldarel.common.model.network.request.SubscriptionCancelRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import subscription.detail.SubscriptionDetailFragment.CardSubscriptionViewModel

suspend fun CoroutineScope.cancelSubscriptionCoroutine(viewModel: CardSubscriptionViewModel, id: String, callback: (UiState<ResponseBody>) -> Unit) {
    val response = viewModel.subscriptionApi.cancelSubscription(SubscriptionCancelRequest(id))
    launch(Dispatchers.Main) {
        if (response is ApiResult.Success) {
            callback.invoke(UiState.UiSuccess(response.value))
        } else if (response is ApiResult.ApiError) {
            callback.invoke(UiState.UiError(response.value))
        }
    }
}
