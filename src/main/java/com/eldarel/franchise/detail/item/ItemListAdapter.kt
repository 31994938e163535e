/*
 * Shows a paged list of ambassador items and reports taps through a single callback. The adapter
 * uses the companion's diff callback to compare rows, creates one holder per row, and bind fills
 * every view from the item. Bind also re-registers the three click listeners, so each tap sends
 * the currently bound model together with an ItemAction.
 */
package com.eldarel.franchise.detail.item

import databinding.ItemListBinding
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.franchise.R
import com.eldarel.wallet.datasource.db.cache.entity.AmbassadorItem
import com.eldarel.wallet.utils.gone
import com.eldarel.wallet.utils.invisible
import com.eldarel.wallet.utils.loadImage
import com.eldarel.wallet.utils.setDimmed
import com.eldarel.wallet.utils.visible
import androidx.paging.PagedListAdapter
import app.core.AmountFormatter

class ItemListAdapter(
    val itemClick: (model: AmbassadorItem, action: ItemAction) -> Unit,
) : PagedListAdapter<AmbassadorItem, ItemListAdapter.ItemViewHolder>(diffCallback) {

    /**
     * Passed to itemClick to say which part of a row was tapped: the row itself, the share button
     * or the WhatsApp button.
     */
    enum class ItemAction {
        SHARE,
        SHARE_WHATSAPP,
        ITEM,
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ItemViewHolder(parent)

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    companion object {

        /**
         * Rows count as the same item when their ids match, so an updated item keeps its row;
         * equals then decides whether that row must be rebound.
         */
        private val diffCallback = object : DiffUtil.ItemCallback<AmbassadorItem>() {
            override fun areItemsTheSame(oldItem: AmbassadorItem, newItem: AmbassadorItem) = oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: AmbassadorItem, newItem: AmbassadorItem) = oldItem == newItem
        }
    }

    /**
     * Inner so its click handlers can reach the adapter's itemClick; attachToRoot is false because
     * RecyclerView attaches the row itself.
     */
    inner class ItemViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        ItemListBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        ).root
    ) {

        private val binding = ItemListBinding.bind(itemView)

        private fun onItemClicked(model: AmbassadorItem, v: View) {
            itemClick(model, ItemAction.ITEM)
        }

        private fun onShareClicked(model: AmbassadorItem, v: View) {
            itemClick(model, ItemAction.SHARE)
        }

        private fun onWhatsAppClicked(model: AmbassadorItem, v: View) {
            itemClick(model, ItemAction.SHARE_WHATSAPP)
        }

        /**
         * Runs on every rebind of a recycled holder, so each branch sets both the shown and the
         * hidden state rather than relying on the layout defaults.
         */
        fun bind(model: AmbassadorItem?) {
            // With placeholders, a PagedList's getItem returns null for rows not loaded yet; such
            // a row is left untouched.
            if (model == null) return

            // first() needs a non-empty images list.
            binding.ivPhoto.loadImage(model.images.first(), false)
            binding.tvName.text = model.name

            model.originalPrice?.let {
                binding.tvOriginalPrice.visible()
                binding.tvOriginalPrice.text = it
                // OR adds the strike-through flag while keeping the view's other paint flags.
                binding.tvOriginalPrice.paintFlags =
                    binding.tvOriginalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } ?: binding.tvOriginalPrice.gone()

            model.salePrice?.let {
                binding.tvSalePrice.visible()
                binding.tvSalePrice.text = it
            } ?: binding.tvSalePrice.gone()

            // A blank reward such as "  " is treated like null and switches the whole group off;
            // in that case the last icon uses invisible() instead of gone().
            model.reward?.takeIf { it.isNotBlank() }?.let {
                binding.ivYouGet.visible()
                binding.lbYouGet.visible()
                binding.tvYourReward.visible()
                binding.appCompatImageView4.visible()
                binding.tvYourReward.text = it
            } ?: run {
                binding.ivYouGet.gone()
                binding.lbYouGet.gone()
                binding.tvYourReward.gone()
                binding.appCompatImageView4.invisible()
            }

            model.friendReward?.takeIf { it.isNotBlank() }?.let {
                binding.appCompatImageView12.visible()
                binding.tvYourFriendGet.visible()
                binding.tvFriendReward.visible()
                binding.appCompatImageView5.visible()
                binding.tvFriendReward.text = it
            } ?: run {
                binding.appCompatImageView12.gone()
                binding.tvYourFriendGet.gone()
                binding.tvFriendReward.gone()
                binding.appCompatImageView5.invisible()
            }

            // isSoldOut picks the overlay or the available group and dims the photo, while
            // stockStatus picks the stock text. For example, InStock with quantity 1500 fills
            // label_item_stock with AmountFormatter's text for 1500, OutOfStock fills it with 0,
            // and Unlimited fills it with msg_unlimited.
            val stockStatus = model.stockStatus
            binding.ivPhoto.setDimmed(model.isSoldOut)
            binding.soldOutOverlay.visibility = if (model.isSoldOut) View.VISIBLE else View.GONE
            binding.availableGroup.visibility = if (model.isSoldOut) View.GONE else View.VISIBLE
            if (stockStatus == AmbassadorItem.StockStatus.OutOfStock) {
                binding.tvStock.text = binding.root.context.getString(R.string.label_item_stock)
                    .format(0)
            } else if (stockStatus is AmbassadorItem.StockStatus.InStock) {
                binding.tvStock.text = binding.root.context.getString(R.string.label_item_stock)
                    .format(AmountFormatter.format(stockStatus.quantity))
            } else if (stockStatus == AmbassadorItem.StockStatus.Unlimited) {
                binding.tvStock.text = binding.root.context.getString(R.string.label_item_stock)
                    .format(binding.root.context.getString(R.string.msg_unlimited))
            }

            // Listeners are replaced on each bind so they capture this model, not one from an
            // earlier binding of the recycled holder.
            itemView.setOnClickListener { onItemClicked(model, it) }
            binding.btnShare.setOnClickListener { onShareClicked(model, it) }
            binding.btnWhatsApp.setOnClickListener { onWhatsAppClicked(model, it) }
        }
    }
}
