/*
 * Runs when Xendit creates a token: the whole Token is serialized with Gson, reparsed into a JSON
 * element and submitted with the token id through the fragment.
 */
package subscription.detail

import com.google.gson.Gson
import com.eldarel.common.model.remote_config.PaymentSubscription
import com.xendit.Models.Token
import json.JsonCodec

/** Submits a created Xendit token for the selected payment option. */
internal class TokenCreatedCallback(
    private val fragment: SubscriptionDetailFragment,
    private val payment: PaymentSubscription.Payment
) : (Token, Boolean, String?) -> Unit {
    fun onTokenCreated(token: Token, isLowAuth: Boolean, authenticationId: String?) {
        val tokenId = token.id
        val element = Gson().toJson(token).let(JsonCodec.parser()::parseToJsonElement)
        // The provider falls back to "xendit" when the payment option names none. The
        // force-unwrapped subscription id throws if no subscription or id is loaded.
        fragment.submitToken(
            tokenId,
            element,
            payment.provider ?: "xendit",
            fragment.viewModel.cardSubscription!!.id!!
        )
    }

    override fun invoke(token: Token, isLowAuth: Boolean, authenticationId: String?) {
        onTokenCreated(token, isLowAuth, authenticationId)
    }
}
