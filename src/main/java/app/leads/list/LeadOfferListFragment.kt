/*
 * Shows the offer items for the current search in the activity-scoped MglViewModel as a two-column
 * grid, and routes each item tap to sharing, detail or a WhatsApp share. The nested view model
 * turns the shared search text into a listing and splits it with switchMap into paged list,
 * network state and refresh state streams. The fragment observes these streams to fill the
 * adapter, drive the pull-to-refresh spinner, pass states to handleNetworkState and toggle the
 * empty layout.
 */
package app.leads.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.switchMap
import androidx.recyclerview.widget.GridLayoutManager
import com.eldarel.common.model.network.response.LeadGenerationItemListResponse
import com.eldarel.mgl.MGLActivity
import com.eldarel.mgl.MglViewModel
import com.eldarel.mgl.R
import com.eldarel.mgl.detail.item.MGLItemFragment
import com.eldarel.mgl.detail.item.ShareItemAdapter
import com.eldarel.mgl.detail.sell.MGLShareBottomSheet
import com.eldarel.wallet.base.BaseNavFragment
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.utils.hide
import com.eldarel.wallet.utils.show
import databinding.MglLayoutListBinding
import livedata.LiveDataCombiner
import network.NetworkState
import offer.OfferItem
import share.ShareChannel
import offer.toAnalyticsBundle
import livedata.Listing
import app.core.AnalyticsLogger
import util.handleNetworkState

class LeadOfferListFragment : BaseNavFragment(R.layout.mgl_layout_list) {
    private val sharedViewModel by activityViewModels<MglViewModel>()
    /**
     * A custom factory is needed because the view model takes the activity-scoped MglViewModel as
     * a constructor argument.
     */
    private val listingViewModel by viewModels<LeadOfferListViewModel>(factoryProducer = {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(aClass: Class<T>): T =
                LeadOfferListViewModel(sharedViewModel) as T
        }
    })

    class LeadOfferListViewModel(sharedVm: MglViewModel) : BaseViewModel() {
        val currency: String = sharedVm.currency

        // A null or blank search maps to a LiveData that never gets a value, so no listing is
        // requested. Each non-blank change requests a new one from getMglListing.
        val listing: LiveData<Listing<OfferItem, LeadGenerationItemListResponse>> = sharedVm.searchState.switchMap {
            if (it.isNullOrBlank()) {
                MutableLiveData()
            } else sharedVm.getMglListing(true, null)
        }
        // Each of these follows whichever listing is current, so a new search moves all three
        // streams to its sources.
        val pagedList = listing.switchMap { it.pagedList }
        val networkState = listing.switchMap { it.networkState }
        val refreshState = listing.switchMap { it.refreshState }

        // Empty only once loading has finished and there is nothing to show
        val emptyState = LiveDataCombiner.combine(refreshState, pagedList) { networkState, pagedList ->
            when {
                // Until both sources have emitted, the empty layout stays hidden.
                networkState == null || pagedList == null -> false
                networkState is NetworkState.Loading -> false
                // On success, emptiness comes from the response items rather than the paged list.
                // Null items give null, which the observer below treats as not empty.
                networkState is NetworkState.Success -> networkState.data.items?.isEmpty()
                else -> pagedList.size <= 0
            }
        }
    }

    private fun MglLayoutListBinding.showEmptyState(isEmpty: Boolean) {
        if (isEmpty) {
            lytEmpty.show()
        } else {
            lytEmpty.hide()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = MglLayoutListBinding.inflate(inflater, container, false).apply {
        val itemAdapter = ShareItemAdapter(listingViewModel.currency) { item, action ->
            when (action) {
                ShareItemAdapter.ShareAction.SHARE -> {
                    navigate(R.id.share_sell, MGLShareBottomSheet.argsFor(MGLShareBottomSheet.Source.ITEM_LIST, item))
                }
                ShareItemAdapter.ShareAction.ITEM -> {
                    navigate(R.id.item_detail, MGLItemFragment.newArgs(item))
                }
                ShareItemAdapter.ShareAction.SHARE_WHATSAPP -> {
                    with(AnalyticsLogger.getInstance()) {
                        val param = bundleOf()
                        with(AnalyticsLogger.AnalyticsBundleBuilder) {
                            // The analytics bundle merges user, card, lead and item data, plus the
                            // share channel.
                            param.putAll(userBundle(sharedViewModel.userFlow.value))
                            param.putAll(cardBundle(sharedViewModel.cardFlow.value))
                            param.putAll(leadBundle(
                                sharedViewModel.detailData.value?.mglId!!,
                                sharedViewModel.cardFlow.value
                            ))
                            param.putAll(item.toAnalyticsBundle())
                            param.putString(
                                "share_channel",
                                ShareChannel.Platform.WA.title
                            )
                        }
                        // The event is logged before the activity's share call runs.
                        logEvent("click_leads_share_offer_list", param)
                    }
                    (activity as MGLActivity).shareOffer(item.type, item.id, item.name)
                }
            }
        }
        rvOffers.run {
            layoutManager = GridLayoutManager(context, 2)
            adapter = itemAdapter
        }
        // For each new listing, pull-to-refresh is rebound to that listing's retry. Its refresh
        // state is also observed for handleNetworkState.
        listingViewModel.listing.observe(viewLifecycleOwner) { listing ->
            listing ?: return@observe
            srlRefresh.setOnRefreshListener { listing.retry() }
            listing.refreshState.observe(viewLifecycleOwner) { ns ->
                this@LeadOfferListFragment.handleNetworkState(ns)
            }
        }
        listingViewModel.pagedList.observe(viewLifecycleOwner) {
            it ?: return@observe
            itemAdapter.submitList(it)
        }
        // The refresh spinner shows only while the paging network state is Loading. This state is
        // also passed to handleNetworkState, alongside the refresh state.
        listingViewModel.networkState.observe(viewLifecycleOwner) { ns ->
            srlRefresh.isRefreshing = ns is NetworkState.Loading
            this@LeadOfferListFragment.handleNetworkState(ns)
        }
        listingViewModel.emptyState.observe(viewLifecycleOwner) {
            // `it == true` maps null from emptyState to hidden, for example when the success items
            // are null.
            showEmptyState(it == true)
        }
    }.root
}
