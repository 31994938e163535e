/*
 * Yields RenewNoneState when the user or its token is null or blank, and otherwise RenewTokenState
 * carrying the user.
 */
package subscription.detail

import app.model.User
import subscription.detail.SubscriptionDetailFragment.CardSubscriptionViewModel.RenewState

internal fun dispatchRenewStatus(callback: (RenewState) -> Unit, user: User?) {
    callback.invoke(if (user?.token.isNullOrBlank()) RenewState.RenewNoneState else RenewState.RenewTokenState(user))
}
