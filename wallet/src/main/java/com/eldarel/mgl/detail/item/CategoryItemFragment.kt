/*
 * Lists the paged offers of one store category in a two-column grid, using the MglViewModel it
 * shares with MGLActivity. newInstance puts the category id into the arguments that onViewCreated
 * reads back.
 */
package com.eldarel.mgl.detail.item

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.switchMap
import androidx.recyclerview.widget.GridLayoutManager
import com.eldarel.common.model.network.response.LeadsGenerationsDetailResponse
import com.eldarel.mgl.MglViewModel
import com.eldarel.mgl.R
import com.eldarel.wallet.base.BaseNavFragment
import databinding.MglLayoutListBinding

/** The offers of one category of the store, two to a row. */
class CategoryItemFragment : BaseNavFragment(R.layout.mgl_layout_list) {
    /**
     * Owned by the activity, so every category page and the activity read one store detail and one
     * currency.
     */
    private val viewModel: MglViewModel by viewModels(ownerProducer = { requireActivity() })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = MglLayoutListBinding.bind(view)
        val adapter = ShareItemAdapter(viewModel.currency) { _, _ -> }
        binding.rvOffers.layoutManager = GridLayoutManager(context, 2)
        binding.rvOffers.adapter = adapter
        // Pull-to-refresh is off; the list changes only through the paged data.
        binding.srlRefresh.isEnabled = false
        // switchMap follows the listing's pagedList, so each list it publishes replaces the
        // previous one in the adapter.
        viewModel.getMglListing(false, requireArguments().getString(ARG_CATEGORY))
            .switchMap { it.pagedList }
            .observe(viewLifecycleOwner) { adapter.submitList(it) }
    }

    companion object {
        private const val ARG_CATEGORY = "ARG_CATEGORY"

        fun newInstance(category: LeadsGenerationsDetailResponse.Data.Category) =
            CategoryItemFragment().apply { arguments = bundleOf(ARG_CATEGORY to category.id) }
    }
}
