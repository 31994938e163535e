/*
 * A base for profile screens that sets the toolbar title and navigates through the nearest
 * NavController with safeNavigate.
 */
package com.eldarel.wallet.ui.profile

import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.eldarel.wallet.R
import com.eldarel.wallet.base.safeNavigate

/** The profile's screens: a toolbar with their title, and navigation in the main graph. */
open class BaseProfileFragment(@LayoutRes resId: Int) : Fragment(resId) {

    fun initToolbar(v: View, @StringRes titleId: Int) {
        // requireViewById throws when there is no view with id toolbar, so each subclass layout
        // needs one.
        v.requireViewById<Toolbar>(R.id.toolbar).title = getString(titleId)
    }

    fun navigate(@IdRes id: Int, args: Bundle? = null) {
        // findNavController looks up through the parent fragments for the host, so id must belong
        // to that host's graph.
        NavHostFragment.findNavController(this).safeNavigate(id, args)
    }
}
