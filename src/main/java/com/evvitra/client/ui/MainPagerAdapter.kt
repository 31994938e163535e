/*
 * Shows a fixed run of pages (three image banners, then one contact page) taken in order from the
 * static Data.LIST. getItemViewType maps each entry to a view type, onCreateViewHolder inflates
 * the matching binding, and onBindViewHolder casts the entry at that position and binds it. Both
 * holders load their pictures through the injected Glide RequestManager with rounded corners and
 * no disk cache.
 */
package com.evvitra.client.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evvitra.client.R
import com.evvitra.client.databinding.ItemContactBinding
import com.evvitra.client.databinding.ItemImageBinding
import com.evvitra.client.ui.web.WebViewActivity
import com.evvitra.client.utils.Constants
import com.evvitra.client.utils.dp
import com.evvitra.client.utils.makeCall
import com.evvitra.client.utils.startWhatsapp
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

class MainPagerAdapter(
    private val glideRequest: RequestManager
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val ITEM_TYPE_IMAGE = 1

        private const val ITEM_TYPE_CONTACT = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than ITEM_TYPE_IMAGE gets a ContactHolder, so a new Data subclass
        // would appear as a contact page.
        return if (viewType == ITEM_TYPE_IMAGE) {
            ImageHolder(ItemImageBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        } else {
            ContactHolder(ItemContactBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because getItemViewType picks ImageHolder only for Data.Image entries at
        // the same position; Contact carries no data, so its bind takes no argument.
        if (holder is ImageHolder) holder.bind(Data.LIST[position] as Data.Image)
        else (holder as ContactHolder).bind()
    }

    override fun getItemCount(): Int {
        return Data.LIST.size
    }

    override fun getItemViewType(position: Int): Int {
        // For example, position 3 holds Contact and yields ITEM_TYPE_CONTACT, while positions 0 to
        // 2 yield ITEM_TYPE_IMAGE.
        return if (Data.LIST[position] is Data.Image) ITEM_TYPE_IMAGE else ITEM_TYPE_CONTACT
    }

    inner class ImageHolder(
        private val binding: ItemImageBinding
    ): RecyclerView.ViewHolder(binding.root) {

        fun bind(item: Data.Image) {
            // item.value is a drawable resource id; with disk caching off, a rebind reuses only
            // Glide's memory cache or decodes the resource again.
            glideRequest.load(item.value)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(RoundedCorners(20.dp))
                .into(binding.ivMain)
        }
    }

    inner class ContactHolder(
        private val binding: ItemContactBinding
    ): RecyclerView.ViewHolder(binding.root) {

        fun bind() {
            // Listeners are set again on every bind, replacing those left on a recycled holder.
            binding.btCall.setOnClickListener { itemView.context.makeCall(Constants.CONTACT_PHONE) }
            binding.btWhatsApp.setOnClickListener { itemView.context.startWhatsapp(Constants.CONTACT_WHATSAPP) }
            binding.btWebsite.setOnClickListener {
                itemView.context.startActivity(
                    WebViewActivity.createIntent(
                        itemView.context,
                        "https://www.promo-site.example/winners/"
                    )
                )
            }

            glideRequest.load(R.drawable.banner_call_center)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(RoundedCorners(20.dp))
                .into(binding.ivBanner)
        }
    }

    sealed class Data {
        /**
         * value holds a drawable resource id that ImageHolder loads.
         */
        data class Image(val value: Int) : Data()
        object Contact : Data()

        companion object {
            /**
             * Order here is page order and its size is the item count; adding an entry adds a page
             * without adapter changes.
             */
            val LIST: ArrayList<Data> = arrayListOf(
                Image(R.drawable.banner_welcome),
                Image(R.drawable.banner_faq_1),
                Image(R.drawable.banner_faq_2),
                Contact
            )
        }
    }
}
