/*
 * Shows a paged list of offers as cards with a photo, a title and a summary of the rewards, and
 * reports taps to one callback together with which control was tapped. The paging base class diffs
 * pages with diffCallback and hands each position's item, which may be null, to
 * ItemViewHolder.bind. bind fills the views and sets all three click listeners, so each tap
 * reaches itemClick with the model bound at that moment.
 */
package com.eldarel.mgl.detail.item

import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import offer.OfferItem
import com.eldarel.mgl.R
import com.eldarel.wallet.utils.gone
import com.eldarel.wallet.utils.invisible
import com.eldarel.wallet.utils.loadImage
import com.eldarel.wallet.utils.show
import app.core.AmountFormatter
import androidx.paging.PagedListAdapter
import databinding.ItemShareBinding

class ShareItemAdapter(
    private val currency: String,
    val itemClick: (OfferItem, ShareAction) -> Unit,
) : PagedListAdapter<OfferItem, ShareItemAdapter.ItemViewHolder>(diffCallback) {

    companion object {
        /**
         * Rows are matched by id, and a matched row is rebound only when the two items are not
         * equal by equals, so a change in any compared field refreshes that card.
         */
        private val diffCallback = object : DiffUtil.ItemCallback<OfferItem>() {

            override fun areItemsTheSame(oldItem: OfferItem, newItem: OfferItem): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: OfferItem, newItem: OfferItem): Boolean {
                return oldItem == newItem
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(parent)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // getItem can return null for a position whose page has not loaded yet, and bind accepts
        // that.
        holder.bind(getItem(position))
    }

    /**
     * Passed to itemClick so one callback can tell a card tap from either share button.
     */
    enum class ShareAction {
        SHARE,
        SHARE_WHATSAPP,
        ITEM,
    }

    inner class ItemViewHolder(
        parent: ViewGroup
    ) : RecyclerView.ViewHolder(
        ItemShareBinding.inflate(LayoutInflater.from(parent.context), parent, false).root
    ) {
        /**
         * Binds to the view already inflated in the constructor call rather than inflating a
         * second time.
         */
        private val binding = ItemShareBinding.bind(itemView)

        private fun onItemClick(model: OfferItem, view: View) {
            itemClick(model, ShareAction.ITEM)
        }

        private fun onShareClick(model: OfferItem, view: View) {
            itemClick(model, ShareAction.SHARE)
        }

        private fun onShareWhatsAppClick(model: OfferItem, view: View) {
            itemClick(model, ShareAction.SHARE_WHATSAPP)
        }

        fun bind(model: OfferItem?) {
            binding.apply {
                // A null item returns before any view or listener is touched.
                model ?: return@apply

                ivPhoto.loadImage(model.imageUrl, false)
                tvTitle.text = model.title

                val rewards = model.rewards

                if (!rewards.isNullOrEmpty()) {
                    lbYouGet.show()
                    tvYourReward.show()
                    appCompatImageView4.show()

                    // The list is non-empty here, so the first reward is present. With three
                    // rewards the text is the first reward's formatted amount and name, then " +2
                    // " and the price_more string.
                    rewards.firstOrNull().also { reward ->
                        tvYourReward.text = SpannedString(
                            SpannableStringBuilder().also { builder ->
                                builder.append("${AmountFormatter.format(reward?.amount ?: 0.0)} ${reward?.name}")

                                if (rewards.size > 1) {
                                    builder.append(" +${rewards.size - 1} ${binding.root.context.getString(R.string.price_more)}")
                                }
                            }
                        )
                    }
                } else {
                    lbYouGet.gone()
                    tvYourReward.gone()
                    // The icon stays invisible rather than gone, so it still takes up its space in
                    // the layout.
                    appCompatImageView4.invisible()
                }

                // The listeners are set again on every bind so that they capture the model now
                // shown, not one from an earlier use of this holder.
                itemView.setOnClickListener { onItemClick(model, it) }
                btnShare.setOnClickListener { onShareClick(model, it) }
                btnShareWhatsApp.setOnClickListener { onShareWhatsAppClick(model, it) }
            }
        }
    }
}
