/*
 * Forwards an email entered in EmailDialog to the fragment, which saves it against the card detail
 * supplied at construction.
 */
package subscription.detail

import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import dialog.EmailDialog

class EmailPromptListener internal constructor(
    private val fragment: SubscriptionDetailFragment,
    private val detail: CardDetail
) : EmailDialog.EmailListener {
    override fun onEmailEntered(email: String) {
        fragment.saveEmail(detail, email)
    }

    override fun onDismiss() {}
}
