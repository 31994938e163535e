/*
 * A base for catalog screens that adds a toolbar set from a string resource on top of the wallet's
 * navigation fragment.
 */
package base

import android.view.View
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import com.eldarel.wallet.base.BaseNavFragment

/** The catalog's screens: a toolbar with their title at the alignment's side, and the wallet's fragment base. */
abstract class BaseCatalogFragment<VM : ViewModel>(@LayoutRes layoutRes: Int) : BaseNavFragment(layoutRes) {
    /**
     * The title resource is resolved to text first, then passed with the alignment to the view's
     * initToolbar.
     */
    fun initToolbar(view: View, @StringRes title: Int, alignment: Int) = view.initToolbar(getString(title), alignment)
}
