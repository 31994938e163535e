package subscription.detail

import com.eldarel.wallet.R
import com.eldarel.wallet.datasource.network.model.ErrorResponse

/** Shows the failure message, or the generic error text when there is none. */
internal class PaymentErrorHandler(private val fragment: SubscriptionDetailFragment) : (ErrorResponse?) -> Unit {
    fun showError(response: ErrorResponse?) {
        // A null response or a null message shows the generic error string instead.
        val message = response?.message()
            ?: fragment.getString(R.string.something_went_wrong)
        fragment.showErrorMessage(message)
    }

    /**
     * Lets the handler be used directly as an (ErrorResponse?) -> Unit lambda.
     */
    override fun invoke(response: ErrorResponse?) {
        showError(response)
    }
}
