/*
 * Lets view models be scoped to the hosting activity rather than the fragment. requireActivity
 * throws if the fragment is detached.
 */
package subscription.detail

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/** Supplies the hosting activity's ViewModelStore. */
class ViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore =
        fragment.requireActivity().viewModelStore
}
