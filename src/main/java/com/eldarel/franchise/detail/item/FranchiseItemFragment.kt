/*
 * Shows the detail screen for one AmbassadorItem that arrives through the fragment arguments. The
 * screen has an image pager with a tab indicator, then the title, prices, reward, discount, an
 * HTML description, stock and terms, and each block is hidden when its value is null or blank.
 * argsFor builds the bundle that the lazy ambassadorItem reads back, so the fragment must be
 * created with that bundle. onViewCreated binds all views and logs a view event that combines the
 * item with state from the activity-scoped FranchiseViewModel. The back, share and WhatsApp
 * buttons navigate up, open the share bottom sheet, or log an event and pass the item to the host
 * activity.
 */
package com.eldarel.franchise.detail.item

import android.graphics.Paint
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import app.core.AmountFormatter
import app.core.AnalyticsLogger
import app.core.AnalyticsLogger.AnalyticsBundleBuilder
import app.core.HtmlFormatter
import core.loadHtml
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import share.ShareChannel
import com.eldarel.franchise.FranchiseActivity
import com.eldarel.franchise.FranchiseViewModel
import com.eldarel.franchise.R
import com.eldarel.franchise.databinding.FragmentItemDetailFranchiseBinding
import com.eldarel.franchise.detail.sell.FranchiseShareBottomSheet
import com.eldarel.wallet.base.BaseNavFragment
import com.eldarel.wallet.common.widget.SquareImageView
import com.eldarel.wallet.datasource.db.cache.entity.AmbassadorItem
import com.eldarel.wallet.utils.hide
import com.eldarel.wallet.utils.loadImage
import com.eldarel.wallet.utils.navigateUp
import com.eldarel.wallet.utils.openUrl
import com.eldarel.wallet.utils.setVisible
import com.eldarel.wallet.utils.show
import viewbinding.viewBinding

class FranchiseItemFragment : BaseNavFragment(R.layout.fragment_item_detail_franchise) {

    companion object {
        /**
         * Key that argsFor writes and ambassadorItem reads, so both sides must use this same
         * constant.
         */
        private const val AMBASSADOR_ITEM = "AMBASSADOR_ITEM"

        /**
         * Callers pass this bundle as the fragment arguments when navigating here; without it the
         * first read of ambassadorItem throws.
         */
        fun argsFor(
            item: AmbassadorItem
        ) = bundleOf(
            AMBASSADOR_ITEM to item
        )
    }

    /**
     * Resolved on first access, which happens in onViewCreated or a click handler; the !! throws
     * if the arguments are missing or lack the key.
     */
    private val ambassadorItem: AmbassadorItem by lazy {
        arguments?.getParcelable<AmbassadorItem>(AMBASSADOR_ITEM)!!
    }

    /**
     * Scoped to the host activity, so the analytics events read the user, card and ambassador
     * state held there.
     */
    private val viewModel: FranchiseViewModel by activityViewModels()

    private val binding: FragmentItemDetailFranchiseBinding by viewBinding(FragmentItemDetailFranchiseBinding::bind)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // findViewById with !! requires the inflated layout to contain rootContainer.
        return super.onCreateView(inflater, container, savedInstanceState)?.apply {
            // Push the root container below the system bars
            ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.rootContainer)!!) { v, insets ->
                v.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    // The top margin equals the top system inset, so a 24px status bar gives a
                    // 24px margin.
                    topMargin = insets.systemWindowInsetTop
                }
                // Returning consumed insets keeps child views from applying the same system-bar
                // offset again.
                insets.consumeSystemWindowInsets()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.apply {
            super.onViewCreated(view, savedInstanceState)

            val images = ambassadorItem.images

            // The indicator appears only with two or more images; an empty list also hides it and
            // leaves the pager with zero pages.
            if (images.size <= 1) {
                indicator.hide()
            } else {
                indicator.show()
            }

            // Adapter over the images list captured at bind time, with one page per image string.
            viewPager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount() = images.size

                override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): RecyclerView.ViewHolder = ImageHolder(
                    SquareImageView(parent.context).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        // FIT_XY stretches each image to the square view's bounds without keeping
                        // its aspect ratio.
                        scaleType = ImageView.ScaleType.FIT_XY
                    }
                )

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    val image = images[position]
                    (holder.itemView as SquareImageView).apply {
                        // A blank image string shows the placeholder drawable instead of starting
                        // a load.
                        if (image.isNotBlank()) {
                            loadImage(image)
                        } else {
                            setImageResource(R.drawable.cardimages_placeholder)
                        }
                        // Pages are visible for online and offline items alike.
                        setVisible(true)
                    }
                }
            }
            // attach() links one tab per pager page, and configureTab sets no text or icon on
            // them.
            TabLayoutMediator(
                indicator,
                viewPager,
                ::configureTab
            ).attach()

            title.text = ambassadorItem.title

            val originalPrice = ambassadorItem.originalPrice
            if (originalPrice != null) {
                tvOriginalPrice.show()
                tvOriginalPrice.text = originalPrice
                // OR-ing the flag keeps the existing paint flags while drawing the original price
                // struck through.
                tvOriginalPrice.paintFlags =
                    tvOriginalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                tvOriginalPrice.hide()
            }

            val salePrice = ambassadorItem.salePrice
            if (salePrice != null) {
                tvSalePrice.show()
                tvSalePrice.text = salePrice
            } else {
                tvSalePrice.hide()
            }

            val reward = ambassadorItem.reward
            // Reward and discount hide their whole layout, label included, when the value is null
            // or blank.
            if (reward.isNullOrBlank()) {
                lytReward.hide()
            } else {
                lytReward.show()
                tvReward.text = reward
            }

            val discount = ambassadorItem.discount
            if (discount.isNullOrBlank()) {
                lytDiscount.hide()
            } else {
                lytDiscount.show()
                tvDiscount.text = discount
            }

            val description = ambassadorItem.description
            // A null or blank description hides the whole description group; otherwise the HTML is
            // rendered in the WebView.
            if (description.isNullOrBlank()) {
                gDescription.hide()
            } else {
                gDescription.show()
                tvDescriptionLabel.text = "${getString(R.string.descriptionTitle)} :"
                description?.let {
                    if (it.isNotBlank()) {
                        wvDescription.loadHtml(ambassadorItem.description, null)
                        // Disables file access for the description WebView.
                        wvDescription.settings.allowFileAccess = false
                        wvDescription.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY

                        // Every link navigation inside the description goes to openUrl, and
                        // returning true stops the WebView from loading the page itself.
                        wvDescription.webViewClient = object : WebViewClient() {
                            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                                openUrl(url)
                                return true
                            }
                        }
                    }
                }
            }

            val stockStatus = ambassadorItem.stockStatus

            // Exactly one of the online and offline groups is visible for any item.
            gOnline.isVisible = ambassadorItem.isOnline
            gOffline.isVisible = !ambassadorItem.isOnline

            // All three stock cases fill the same label format: OutOfStock gives 0, Unlimited
            // gives the localized unlimited string, and Available gives the quantity formatted by
            // AmountFormatter.
            when (stockStatus) {
                AmbassadorItem.StockStatus.OutOfStock -> {
                    tvStock.text = String.format(binding.root.context.getString(R.string.label_item_stock), 0)
                }
                AmbassadorItem.StockStatus.Unlimited -> {
                    tvStock.text = String.format(binding.root.context.getString(R.string.label_item_stock), binding.root.context.getString(R.string.unlimited))
                }
                is AmbassadorItem.StockStatus.Available -> {
                    tvStock.text =
                        String.format(binding.root.context.getString(R.string.label_item_stock), AmountFormatter.format(stockStatus.quantity))
                }

            }

            val tnc = ambassadorItem.tnc
            if (tnc.isNullOrBlank()) {
                gTnc.hide()
            } else {
                gTnc.show()
                // The terms HTML is converted for a plain TextView, and LinkMovementMethod makes
                // the links in it respond to taps.
                tvTnc.text = HtmlFormatter.format(tnc)
                tvTnc.movementMethod = LinkMovementMethod.getInstance()
            }

            btnBack.setOnClickListener(::onBackClicked)
            btnShare.setOnClickListener(::onShareClicked)

            btnWhatsApp.setOnClickListener(::onWhatsAppShareClicked)

            // Logged on every view creation. The ambassador bundle is added only when
            // ambassadorDetail currently holds a value, while the user and card bundles are always
            // added.
            AnalyticsLogger.getInstance().logEvent(
                "view_sell_item_detail",
                bundleOf().apply {
                    putAll(AnalyticsBundleBuilder.userBundle(viewModel.userState.value))
                    putAll(AnalyticsBundleBuilder.cardBundle(viewModel.cardDetail.value))
                    viewModel.ambassadorDetail.value?.let {
                        putAll(AnalyticsBundleBuilder.ambassadorBundle(it))
                    }
                    putAll(AnalyticsBundleBuilder.itemBundle(ambassadorItem))
                }
            )
        }
    }

    private fun onBackClicked(view: View) {
        navigateUp()
    }

    private fun onShareClicked(view: View) {
        // Opens the share sheet tagged with ITEM_DETAIL as the source, along with the current
        // item.
        val source = FranchiseShareBottomSheet.Source.ITEM_DETAIL
        navigate(
            R.id.franchiseShareBottomSheet,
            FranchiseShareBottomSheet.bundleForItem(source, ambassadorItem)
        )
    }

    private fun onWhatsAppShareClicked(view: View) {
        // Logs the click with the WhatsApp share channel before handing off, so the event is
        // recorded even if sharing then fails. The cast below requires the host to be
        // FranchiseActivity, and the first image, or null when there are none, is passed along.
        AnalyticsLogger.getInstance().logEvent(
            "click_sell_item_share_item_detail",
            bundleOf().apply {
                putAll(AnalyticsBundleBuilder.userBundle(viewModel.userState.value))
                putAll(AnalyticsBundleBuilder.cardBundle(viewModel.cardDetail.value))
                viewModel.ambassadorDetail.value?.let {
                    putAll(AnalyticsBundleBuilder.ambassadorBundle(it))
                }
                putAll(AnalyticsBundleBuilder.itemBundle(ambassadorItem))
                putString("share_channel", ShareChannel.Platform.WA.title)
            }
        )
        (hostActivity() as FranchiseActivity)
            .shareToWhatsApp(
                ambassadorItem.name,
                ambassadorItem.id,
                ambassadorItem.images.firstOrNull()
            )
    }

    /**
     * Left empty, so each tab keeps the TabLayout defaults.
     */
    private fun configureTab(tab: TabLayout.Tab, position: Int) {
    }

    /**
     * Plain holder; onBindViewHolder reaches the image by casting itemView to SquareImageView.
     */
    private class ImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
