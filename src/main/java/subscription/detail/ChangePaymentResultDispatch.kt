/*
 * Maps a change-payment API result onto a UiState: Success carries the response, ApiError carries
 * its error value, and any other variant is dropped without a callback.
 */
package subscription.detail

import result.ApiResult
import state.UiState
import com.eldarel.common.model.network.response.ResponseSubscriptionChangePayment

internal fun dispatchChangePaymentResult(result: ApiResult<ResponseSubscriptionChangePayment>, callback: (UiState<ResponseSubscriptionChangePayment>) -> Unit) {
    if (result is ApiResult.Success) {
        callback.invoke(UiState.UiSuccess(result.value))
    } else if (result is ApiResult.ApiError) {
        callback.invoke(UiState.UiError(result.value))
    }
}
