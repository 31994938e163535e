/*
 * Shows a store's lead-generation detail screen from an activity-scoped MglViewModel. onCreateView
 * inflates the layout, wires the navigation and share buttons, a tabbed category ViewPager, a
 * search field and a child lead list, then observes the view model's LiveData to fill store info,
 * switch between content and empty state, show loading and errors, and swap the pager for search
 * results. The selected tab lives in viewModel.page and in the saved state under "page", and is
 * restored when categories arrive. Analytics go out once on the first non-null detail data and on
 * each share click.
 */
package com.eldarel.mgl.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.eldarel.common.model.network.response.LeadsGenerationsDetailResponse
import com.eldarel.mgl.MGLActivity
import com.eldarel.mgl.MglViewModel
import com.eldarel.mgl.R
import com.eldarel.mgl.detail.item.CategoryItemFragment
import com.eldarel.mgl.detail.sell.MGLShareBottomSheet
import com.eldarel.wallet.base.BaseNavFragment
import com.eldarel.wallet.utils.hide
import com.eldarel.wallet.utils.invisible
import com.eldarel.wallet.utils.loadImage
import com.eldarel.wallet.utils.show
import app.core.AnalyticsLogger
import app.core.AnalyticsLogger.AnalyticsBundleBuilder
import androidx.core.widget.doAfterTextChanged
import helpers.showErrorDialog
import databinding.FragmentMglDetailBinding
import flows.collectIn
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.take
import app.leads.list.LeadOfferListFragment
import network.NetworkState
import share.ShareChannel

class MGLDetailFragment : BaseNavFragment(R.layout.fragment_mgl_detail) {

    /**
     * Activity-scoped, so fragments in the same activity read and write the same detail data,
     * search text and page index.
     */
    private val viewModel: MglViewModel by viewModels(ownerProducer = { requireActivity() })

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?  {
        val binding = FragmentMglDetailBinding.inflate(inflater, container, false)
        // Moves the back button below the status bar by setting its top margin to the system bar
        // inset, then returns CONSUMED so the insets are not passed further down.
        ViewCompat.setOnApplyWindowInsetsListener(binding.appBar) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            (binding.bBack.layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = systemBars.top
            }.let { binding.bBack.layoutParams = it }
            WindowInsetsCompat.CONSUMED
        }
        ViewCompat.requestApplyInsets(binding.layoutContent)
        // Seeds the adapter with any detail data already loaded, or an empty list that the
        // detailData observer fills in later.
        val categories = viewModel.detailData.value?.categories ?: emptyList()
        val pagerAdapter = CategoryPagerAdapter(this, categories)
        binding.viewPager.adapter = pagerAdapter
        // Tab titles are read from the adapter's category list, so the adapter must be set on the
        // pager before attach.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.text = pagerAdapter.getCategoryTitle(position)
        }.attach()
        binding.bBack.setOnClickListener { hostActivity()?.onBackPressed() }
        binding.bSoldList.setOnClickListener { navigate(R.id.action_to_soldListFragment) }
        binding.bShareStore.setOnClickListener {
            // Share actions do nothing until detail data with a non-null mglId has loaded.
            viewModel.detailData.value
                ?.mglId
                ?.let {
                    navigate(
                        R.id.action_to_shareBottomSheet,
                        MGLShareBottomSheet.argsForId(MGLShareBottomSheet.Source.STORE, it)
                    )
                }
        }
        binding.bShareWa.setOnClickListener {
            viewModel.detailData.value
                ?.mglId
                ?.let {
                    // Logs the share event before the host activity handles the id.
                    logShareEvent(it, ShareChannel.Platform.WA.title)
                    (hostActivity() as MGLActivity).shareToWhatsApp(it)
                }
        }
        binding.bCopyLink.setOnClickListener {
            viewModel.detailData.value
                ?.mglId
                ?.let {
                    logShareEvent(it, ShareChannel.Platform.COPYLINK.title)
                    (hostActivity() as MGLActivity).copyLink(it)
                }
        }
        binding.bOrderHistory.setOnClickListener { navigate(R.id.action_to_orderHistoryFragment) }

        // replace leaves a single LeadOfferListFragment in containerLeads each time the view is
        // created.
        childFragmentManager
            .beginTransaction()
            .replace(R.id.containerLeads, LeadOfferListFragment())
            .commit()
        // Each text change is written to searchState, whose observer below shows or hides the
        // search results; page changes are stored in viewModel.page so the tab survives
        // recreation.
        binding
            .etSearch
            .doAfterTextChanged { viewModel.searchState.value = it?.toString() }
            .also { binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                viewModel.page = position
            }
        }) }
        // Null data is ignored; with no categories, the share buttons are disabled and the empty
        // state is shown instead of the pager.
        viewModel.detailData.observe(viewLifecycleOwner) { data ->
            data ?: return@observe
            binding.ivStore.loadImage(data.imageUrl, false)
            binding.tvStoreName.text = data.storeName
            val categories = data.categories.orEmpty()
            if (categories.isNotEmpty()) {
                binding.setEnabledState(true)
                pagerAdapter.setCategories(categories)
                (viewModel.page ?: savedInstanceState?.getInt("page", 0))?.let {
                    // viewModel.page wins over the saved bundle. For example, page null and saved
                    // "page" = 2 jumps to tab 2 without animation. The key is then removed so
                    // later emissions cannot reapply it. With neither source present, the pager
                    // stays where it is.
                    binding.viewPager.setCurrentItem(it, false)
                    savedInstanceState?.remove("page")
                }
            } else {
                binding.setEnabledState(false)
            }
        }
        viewModel.mglNetworkState.state.observe(viewLifecycleOwner) {
            // The spinner runs only while the state is Loading; any other state stops it.
            if (it is NetworkState.Loading) binding.loadingView.startLoading()
            else binding.loadingView.stopLoading()
            if (it is NetworkState.ApiError) {
                showErrorDialog(it)
            }
        }
        viewModel.summaryItems.observe(viewLifecycleOwner) {
            if (!it.isNullOrEmpty()) {
                binding.tvSeller.show()
                // label_by_params is formatted with the summary items; the label is hidden when
                // they are null or empty.
                binding.tvSeller.text = String.format(getString(R.string.label_by_params), it)
            } else {
                binding.tvSeller.hide()
            }
        }
        viewModel.searchState.observe(viewLifecycleOwner) {
            // Null or blank search text shows tabs and pager and makes the search container
            // invisible, so it keeps its layout space; other text hides tabs and pager and shows
            // search results.
            if (it.isNullOrBlank()) {
                binding.tabLayout.show()
                binding.viewPager.show()
                binding.fragmentSearch.invisible()
            } else {
                binding.tabLayout.hide()
                binding.viewPager.hide()
                binding.fragmentSearch.show()
            }
        }
        // take(1) sends view_leads once per view creation, on the first non-null detail data; the
        // share bundle is added only when mglId is not blank.
        viewModel.detailData
            .asFlow().filterNotNull().take(1)
            .collectIn(viewLifecycleOwner.lifecycleScope) { data ->
                AnalyticsLogger.getInstance().logEvent("view_leads", Bundle().apply {
                    putAll(AnalyticsBundleBuilder.userBundle(viewModel.userFlow.value))
                    putAll(AnalyticsBundleBuilder.cardBundle(viewModel.cardFlow.value))
                    data.mglId?.takeIf {
                        it.isNotBlank()
                    }?.let {
                        putAll(AnalyticsBundleBuilder.shareBundle(it, viewModel.cardFlow.value))
                    }
                })
            }
        return binding.root
    }

    /**
     * The binding is not kept as a field, so the pager is found by id; with no view, no "page" key
     * is written.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        view?.findViewById<ViewPager2>(R.id.viewPager)?.let {
            outState.putInt("page", it.currentItem)
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Styles and enables the three share buttons together, and swaps the search, tabs and pager
     * for the empty state when disabled.
     */
    private fun FragmentMglDetailBinding.setEnabledState(enabled: Boolean) {
        val context = root.context
        bShareStore.background = if (enabled) {
            ContextCompat.getDrawable(context, R.drawable.bg_button_primary)
        } else {
            ContextCompat.getDrawable(context, R.drawable.bg_button_disabled)
        }
        bShareStore.imageTintList = if (enabled) {
            ContextCompat.getColorStateList(context, R.color.white)
        } else {
            ContextCompat.getColorStateList(context, R.color.textColorSecondary)
        }
        bCopyLink.setBackgroundColor(
            if (enabled) ContextCompat.getColor(context, R.color.shadow)
            else ContextCompat.getColor(context, R.color.textColorSecondary)
        )
        bShareWa.setBackgroundColor(
            if (enabled) ContextCompat.getColor(context, R.color.backgroundButton)
            else ContextCompat.getColor(context, R.color.textColorSecondary)
        )
        bShareStore.isEnabled = enabled
        bCopyLink.isEnabled = enabled
        bShareWa.isEnabled = enabled
        if (enabled) {
            line2.show()
            tvLabel.show()
            tabLayout.show()
            viewPager.show()
            etSearch.show()
            emptyState.hide()
        } else {
            line2.hide()
            tvLabel.hide()
            tabLayout.hide()
            viewPager.hide()
            etSearch.hide()
            emptyState.show()
        }
    }

    /**
     * Combines user, card and share bundles with the channel title under "share_channel".
     */
    private fun logShareEvent(mglId: String, shareChannel: String) {
        AnalyticsLogger.getInstance().logEvent("click_leads_share_store", Bundle().apply {
            putAll(AnalyticsBundleBuilder.userBundle(viewModel.userFlow.value))
            putAll(AnalyticsBundleBuilder.cardBundle(viewModel.cardFlow.value))
            putAll(AnalyticsBundleBuilder.shareBundle(mglId, viewModel.cardFlow.value))
            putString("share_channel", shareChannel)
        })
    }

    /**
     * Pages live in this fragment's child fragment manager and follow its view lifecycle.
     */
    inner class CategoryPagerAdapter(
        parent: Fragment, initialCategories: List<LeadsGenerationsDetailResponse.Data.Category>?
    ) : FragmentStateAdapter(parent.childFragmentManager, parent.viewLifecycleOwner.lifecycle) {

        private var categories: List<LeadsGenerationsDetailResponse.Data.Category> = initialCategories.orEmpty()

        override fun getItemCount(): Int = categories.size

        /**
         * Position must be within 0 until getItemCount; each page gets a fresh
         * CategoryItemFragment for its category.
         */
        override fun createFragment(position: Int): Fragment = CategoryItemFragment.newInstance(categories[position])

        fun setCategories(value: List<LeadsGenerationsDetailResponse.Data.Category>) {
            // Replaces the list only when its contents differ, so repeated identical emissions do
            // not rebuild every page; notifyDataSetChanged also lets the attached mediator rebuild
            // the tab titles.
            if (categories != value) {
                categories = value
                notifyDataSetChanged()
            }
        }

        /**
         * Throws for a position outside the current list, so it must only be called with positions
         * the pager reports.
         */
        fun getCategoryTitle(position: Int): String = categories[position].title
    }

    companion object
}
