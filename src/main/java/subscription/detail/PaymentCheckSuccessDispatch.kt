package subscription.detail

import state.UiState
import com.eldarel.common.model.network.response.CheckKeyResponse
import com.eldarel.common.model.remote_config.PaymentSubscription
import subscription.detail.SubscriptionDetailFragment.CardSubscriptionViewModel.PaymentCheckResult

/**
 * Reports the checked key (empty when missing) together with the chosen payment option.
 */
internal fun dispatchPaymentCheckSuccess(
    checkResponse: CheckKeyResponse,
    payment: PaymentSubscription.Payment,
    callback: (UiState<PaymentCheckResult>) -> Unit
) {
    // A null key becomes an empty string, so PaymentCheckResult never receives null.
    callback.invoke(UiState.UiSuccess(PaymentCheckResult(checkResponse.key ?: "", payment)))
}
