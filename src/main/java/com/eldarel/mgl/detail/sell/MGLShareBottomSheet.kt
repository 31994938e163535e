/*
 * Bottom sheet that lets the user share an offer, or a program by id, through one of several
 * channels. Each channel button calls shareVia, which logs an analytics event named after the
 * Source the sheet was opened from. It then asks the activity-scoped MglViewModel for a share
 * message and hands the result to MGLActivity.share. The arguments must come from argsFor or
 * argsForId: ARG_SOURCE and ARG_ID are required, while ARG_ITEM is optional. A loader is shown
 * while the request is loading, and the sheet closes after a success or an API error.
 */
package com.eldarel.mgl.detail.sell

import databinding.BottomSheetShareBinding
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import offer.OfferItem
import offer.toAnalyticsBundle
import share.ShareChannel
import network.NetworkState
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.eldarel.mgl.MGLActivity
import com.eldarel.mgl.MglViewModel
import com.eldarel.mgl.R
import dialog.LoaderFactory
import app.core.AnalyticsLogger
import helpers.showErrorDialog

class MGLShareBottomSheet : BottomSheetDialogFragment() {

    private val loader by lazy { LoaderFactory().create(requireContext()) }
    /**
     * Scoping to the activity shares this ViewModel with the host, so userFlow and cardFlow hold
     * the host's current user and card.
     */
    private val viewModel by viewModels<MglViewModel>(ownerProducer = { requireActivity() })

    enum class Source {
        STORE,
        ITEM_LIST,
        ITEM_DETAIL;

        // Each opening point maps to its own event name; the shared parameters are added in
        // shareVia.
        fun analyticsEventName(): String = when (this) {
            STORE -> "click_leads_share_store"
            ITEM_LIST -> "click_leads_share_offer_list"
            ITEM_DETAIL -> "click_leads_share_offer_detail"
        }
    }

    companion object {
        /**
         * The id stored is the item's maskedProgramId, so shareVia sends both that id and the
         * item's own id.
         */
        fun argsFor(source: Source, item: OfferItem): Bundle = bundleOf(
            "ARG_SOURCE" to source,
            "ARG_ITEM" to item,
            "ARG_ID" to item.maskedProgramId,
        )

        /**
         * With no ARG_ITEM, shareVia sends a null item id and leaves out the item's analytics
         * fields.
         */
        fun argsForId(source: Source, maskedProgramId: String): Bundle = bundleOf(
            "ARG_SOURCE" to source,
            "ARG_ID" to maskedProgramId,
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate so that it applies when the dialog is created later.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MGL_BottomSheetTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = BottomSheetShareBinding.inflate(inflater, container, false).also {
            it.btnFacebook.setOnClickListener(::onFacebookClick)
            it.btnLine.setOnClickListener(::onLineClick)
            it.btnMessenger.setOnClickListener(::onMessengerClick)
            it.btnLinkedIn.setOnClickListener(::onLinkedInClick)
            it.btnCopyLink.setOnClickListener(::onCopyLinkClick)
            it.btnMore.setOnClickListener(::onMoreClick)
        }

        return binding.root
    }

    override fun onDestroy() {
        // Dismisses the loader if it is still showing when the fragment is destroyed.
        loader?.dismiss()
        super.onDestroy()
    }

    private fun onFacebookClick(view: View) {
        shareVia(ShareChannel.Platform.FB)
    }

    private fun onLineClick(view: View) {
        shareVia(ShareChannel.Platform.LINE)
    }

    private fun onMessengerClick(view: View) {
        shareVia(ShareChannel.Platform.MESSENGER)
    }

    private fun onLinkedInClick(view: View) {
        shareVia(ShareChannel.Platform.LINKEDIN)
    }

    private fun onCopyLinkClick(view: View) {
        shareVia(ShareChannel.Platform.COPYLINK)
    }

    private fun onMoreClick(view: View) {
        shareVia(ShareChannel.Platform.MORE)
    }

    private fun showLoader() {
        loader?.show()
    }

    private fun hideLoader() {
        loader?.dismiss()
    }

    private fun shareVia(channel: ShareChannel.Platform) {
        // A missing ARG_ID throws here, and a missing ARG_SOURCE makes the non-null cast below
        // throw.
        val id = requireArguments().getString("ARG_ID")!!
        val item = arguments?.getParcelable<OfferItem>("ARG_ITEM")
        val source = arguments?.getSerializable("ARG_SOURCE") as Source
        val eventName = source.analyticsEventName()
        // The event is logged on every tap, before the request and whatever its outcome.
        AnalyticsLogger.getInstance().logEvent(
            eventName,
            bundleOf().apply {
                // Reads the flows' values at the moment of the tap.
                putAll(AnalyticsLogger.AnalyticsBundleBuilder.userBundle(viewModel.userFlow.value))
                putAll(
                    AnalyticsLogger.AnalyticsBundleBuilder.cardBundle(
                        viewModel.cardFlow.value
                    )
                )
                putAll(
                    AnalyticsLogger.AnalyticsBundleBuilder.leadBundle(
                        id, viewModel.cardFlow.value
                    )
                )
                putString("share_channel", channel.title)
                if (item != null) {
                    putAll(item.toAnalyticsBundle())
                }
            }
        )

        // The observer is tied to the view's lifecycle, so its results stop once the sheet's view
        // is destroyed.
        viewModel.requestShareMessage(id, item?.id).observe(viewLifecycleOwner) { result ->
            if (result.state is NetworkState.Loading) {
                showLoader()
            } else {
                hideLoader()
            }
            if (result.state is NetworkState.Success) {
                // If resp.data is null, the link, text and image URL are all passed to the
                // activity as null.
                val resp = result.state.data
                (activity as MGLActivity).share(
                    request = ShareChannel(
                        id = id,
                        link = resp.data?.link,
                        message = resp.data?.text,
                        platform = channel,
                        imageUrl = resp.data?.imageUrl,
                    ),
                    imagePath = result.imagePath
                )
                // Closes only after the share request has been handed to the activity.
                dismiss()
            }
            // Any state other than Success or ApiError only hides the loader and leaves the sheet
            // open.
            if (result.state is NetworkState.ApiError) {
                showErrorDialog(result.state)
                dismiss()
            }
        }
    }
}
