package subscription.detail

import com.eldarel.wallet.R
import com.eldarel.wallet.datasource.network.model.ErrorResponse

/** Shows the failure message, or the generic error text when there is none. */
internal class CancelErrorHandler(private val fragment: SubscriptionDetailFragment) : (ErrorResponse?) -> Unit {
    fun showError(response: ErrorResponse?) {
        // Falls back to the generic text when the response is null or its message is null.
        val message = response?.message()
            ?: fragment.getString(R.string.something_went_wrong)
        fragment.showErrorMessage(message)
    }

    /**
     * Lets the handler be passed wherever an (ErrorResponse?) -> Unit is expected.
     */
    override fun invoke(response: ErrorResponse?) {
        showError(response)
    }
}
