/*
 * Exposes BottomSheetSubscriptionBinding.bind as a function object for code that takes a (View) ->
 * binding lambda.
 */
package subscription.detail

import android.view.View
import com.eldarel.wallet.databinding.BottomSheetSubscriptionBinding

internal object BindingFunction : (View) -> BottomSheetSubscriptionBinding {
    override fun invoke(view: View): BottomSheetSubscriptionBinding {
        return BottomSheetSubscriptionBinding.bind(view)
    }
}
