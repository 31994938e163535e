/*
 * Hosts one program's membership form. It loads the program once into a view model scoped to this
 * fragment. The first time the view is made, it puts a navigation host for the form's graph into
 * formHost.
 */
package com.eldarel.wallet.ui.membership.detail

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.NavHostFragment
import com.eldarel.wallet.R
import com.eldarel.wallet.base.BaseNavFragment

/**
 * An open-membership program (arguments: arg-id): owns the view model its form pages share, loads the program,
 * and shows the pages (nav_open_membership), the first of which is the application form.
 */
class MembershipDetailFragment : BaseNavFragment(R.layout.fragment_membership_detail) {
    private val viewModel: MembershipDetailViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The null check keeps the load from running again when only the view is recreated, since
        // the view model outlives the view.
        if (viewModel.detailResource.value == null) viewModel.loadDetail()
        // After recreation the fragment manager restores the host itself; making another here
        // would replace it and lose the form pages' back stack.
        if (childFragmentManager.findFragmentById(R.id.formHost) == null) {
            val host = NavHostFragment.create(R.xml.nav_open_membership)
            childFragmentManager.beginTransaction().replace(R.id.formHost, host).setPrimaryNavigationFragment(host).commit()
        }
    }
}
