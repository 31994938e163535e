/*
 * Runs when Stripe creates a token: it decodes the token payload against the StripeResponse
 * serializer and passes the result with the token id to the fragment's submitToken.
 */
package subscription.detail

import com.eldarel.common.model.remote_config.PaymentSubscription
import com.eldarel.wallet.datasource.model.StripeToken
import com.eldarel.wallet.datasource.network.model.StripeResponse
import json.JsonCodec

/** Submits a created Stripe token for the selected payment option. */
internal class StripeTokenCreatedCallback(
    private val fragment: SubscriptionDetailFragment,
    private val payment: PaymentSubscription.Payment
) : (StripeToken, Boolean) -> Unit {
    fun onStripeTokenCreated(token: StripeToken, isLowAuth: Boolean) {
        val serializer = Ul.a_2.p(StripeResponse.serializer())
        // The provider falls back to "stripe" when the payment option names none. The subscription
        // id is force-unwrapped, so this throws unless the view model holds a subscription that
        // has an id.
        fragment.submitToken(
            token.id,
            JsonCodec.parser().e(serializer, token.payload),
            payment.provider ?: "stripe",
            fragment.viewModel.cardSubscription!!.id!!
        )
    }

    override fun invoke(token: StripeToken, isLowAuth: Boolean) {
        onStripeTokenCreated(token, isLowAuth)
    }
}
