/*
 * Function object that asks the fragment to reload its subscription when invoked.
 */
package subscription.detail

/** Reloads the subscription. */
internal class SubscriptionAction(private val fragment: SubscriptionDetailFragment) : () -> Unit {
    override fun invoke() {
        fragment.reloadSubscription()
    }
}
