/*
 * Lets the user share a franchise or one of its items through a chosen channel. Callers build the
 * arguments with the companion's bundle functions, and every channel button ends in shareVia.
 * shareVia logs an analytics event named after the Source and asks the activity-scoped
 * FranchiseViewModel for the share message. While that loads it shows the loader; on success it
 * hands a ShareChannel to FranchiseActivity.share, and on an API error it shows a dialog and
 * closes the sheet.
 */
package com.eldarel.franchise.detail.sell

import network.NetworkState
import databinding.FranchiseShareBottomSheetBinding
import share.ShareChannel
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import app.core.AnalyticsLogger
import app.core.AnalyticsLogger.AnalyticsBundleBuilder
import helpers.showErrorDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.eldarel.franchise.FranchiseActivity
import com.eldarel.franchise.FranchiseViewModel
import com.eldarel.franchise.R
import com.eldarel.wallet.datasource.db.cache.entity.AmbassadorItem
import com.eldarel.wallet.utils.showToast
import dialog.LoaderFactory

class FranchiseShareBottomSheet() : BottomSheetDialogFragment() {

    enum class Source {
        STORE, ITEM_LIST, ITEM_DETAIL
    }

    /**
     * Lazy, so requireContext is called only on first use, after the fragment is attached;
     * onDestroy dismisses it in case a request is still loading.
     */
    private val loaderDelegate by lazy { LoaderFactory().create(requireContext()) }

    /**
     * Scoped to the activity, so the user, card and ambassador state read for analytics comes from
     * the hosting screen.
     */
    private val viewModel by activityViewModels<FranchiseViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is created later in the lifecycle.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_BottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        FranchiseShareBottomSheetBinding.inflate(inflater, container, false)
            .also { binding ->
                val item = arguments?.getParcelable<AmbassadorItem>(ARG_ITEM)
                // Only bundleForItem stores ARG_ITEM, so a sheet opened with bundleForAmbassador
                // gets the franchise title and subtitle.
                val itemId = item?.id
                binding.tvTitle.setText(if (itemId != null) R.string.hc_home_share_item else R.string.hc_home_share_franchise)
                binding.tvSubtitle.setText(if (itemId != null) R.string.hc_home_share_item_description else R.string.hc_home_share_franchise_description)
                binding.btnFb.setOnClickListener { onFbClicked() }
                binding.btnLine.setOnClickListener { onLineClicked() }
                binding.btnMessenger.setOnClickListener { onMessengerClicked() }
                binding.btnLinkedIn.setOnClickListener { onLinkedInClicked() }
                binding.btnCopyLink.setOnClickListener { onCopyLinkClicked() }
                binding.btnMore.setOnClickListener { onMoreClicked() }
            }
            .root

    override fun onDestroy() {
        getLoader()?.dismiss()
        super.onDestroy()
    }

    private fun onFbClicked() {
        shareVia(ShareChannel.Platform.FB)
    }

    private fun onLineClicked() {
        shareVia(ShareChannel.Platform.LINE)
    }

    private fun onMessengerClicked() {
        shareVia(ShareChannel.Platform.MESSENGER)
    }

    private fun onLinkedInClicked() {
        shareVia(ShareChannel.Platform.LINKEDIN)
    }

    private fun onCopyLinkClicked() {
        shareVia(ShareChannel.Platform.COPYLINK)
    }

    private fun onMoreClicked() {
        shareVia(ShareChannel.Platform.MORE)
    }

    private fun shareVia(platform: ShareChannel.Platform) {
        // Both bundle builders set ARG_ID to the ambassador id, including for an item. The item's
        // own id goes to requestShareMessage separately.
        val id = requireArguments().getString(ARG_ID)
        if (id == null) {
            showToast("Unknown Franchise")
            return
        }

        val item = arguments?.getParcelable<AmbassadorItem>(ARG_ITEM)

        // Keys from later putAll calls overwrite equal keys from earlier ones. The ambassador part
        // is added only once its detail has loaded.
        val bundle = Bundle().apply {
            putAll(AnalyticsBundleBuilder.userBundle(viewModel.userState.value))
            putAll(AnalyticsBundleBuilder.cardBundle(viewModel.cardDetail.value))
            viewModel.ambassadorDetail.value?.let { putAll(AnalyticsBundleBuilder.ambassadorBundle(it)) }
            putString("share_channel", platform.title)
        }

        // The Source chooses the event name. Only the list and detail events carry the item's
        // fields; STORE never does, even if an item was passed.
        val name = when (arguments?.getSerializable(ARG_SOURCE) as Source) {
            Source.STORE -> "click_sell_item_share_store"
            Source.ITEM_LIST -> {
                if (item != null) {
                    bundle.putAll(AnalyticsBundleBuilder.itemBundle(item))
                }
                "click_sell_item_share_item_list"
            }
            Source.ITEM_DETAIL -> {
                if (item != null) {
                    bundle.putAll(AnalyticsBundleBuilder.itemBundle(item))
                }

                "click_sell_item_share_item_detail"
            }
            else -> ""
        }
        AnalyticsLogger.getInstance().logEvent(name, bundle)

        // Each tap starts a new request, observed for the view's lifetime. Loading shows the
        // loader and any other state hides it, so the loader is dismissed on success and on error
        // alike.
        viewModel.requestShareMessage(id, item?.id)
            .observe(viewLifecycleOwner) { result ->
                when (result.state) {
                    is NetworkState.Loading -> showLoader()
                    else -> hideLoader()
                }

                val state = result.state
                if (state is NetworkState.Success) {
                    val data = state.data
                    // The payload combines the ambassador id, the returned message, link and image
                    // URL, and the tapped platform. The result's imagePath is passed alongside it.
                    val payload = ShareChannel(id, data.message, data.link, platform, data.imageUrl)
                    (activity as FranchiseActivity).share(payload, result.imagePath)
                }

                // Only an API error shows a dialog and closes the sheet; any other non-success
                // state just hides the loader.
                if (state is NetworkState.ApiError) {
                    showErrorDialog(state)
                    dismiss()
                }
            }
    }

    companion object {
        private const val ARG_ID = "ARG_ID"
        private const val ARG_SOURCE = "ARG_SOURCE"
        private const val ARG_ITEM = "ARG_ITEM"

        fun bundleForItem(source: Source, item: AmbassadorItem) = bundleOf(
            ARG_SOURCE to source,
            ARG_ITEM to item,
            ARG_ID to item.ambassadorId,
        )

        fun bundleForAmbassador(source: Source, ambassadorId: String) = bundleOf(
            ARG_SOURCE to source,
            ARG_ID to ambassadorId,
        )
    }

    private fun getLoader() = loaderDelegate

    private fun showLoader() {
        getLoader()?.show()
    }

    private fun hideLoader() {
        getLoader()?.dismiss()
    }
}
