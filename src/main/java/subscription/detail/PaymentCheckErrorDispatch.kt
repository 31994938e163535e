/*
 * Reports a failed key check as UiError. The cast requires an ApiError result, so any other
 * variant throws ClassCastException.
 */
package subscription.detail

import result.ApiResult
import state.UiState
import com.eldarel.common.model.network.response.CheckKeyResponse
import subscription.detail.SubscriptionDetailFragment.CardSubscriptionViewModel.PaymentCheckResult

internal fun dispatchPaymentCheckError(result: ApiResult<CheckKeyResponse>, callback: (UiState<PaymentCheckResult>) -> Unit) {
    callback.invoke(UiState.UiError((result as ApiResult.ApiError).value))
}
