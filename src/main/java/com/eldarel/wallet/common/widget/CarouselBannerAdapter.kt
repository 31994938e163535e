/*
 * Feeds a list of card banners to CarouselBanner view holders and passes each holder the
 * adapter-wide auto-scroll flag when it is bound.
 */
package com.eldarel.wallet.common.widget

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail

class CarouselBannerAdapter internal constructor(): RecyclerView.Adapter<CarouselBanner.CarouselBannerViewHolder>() {

    private var banners: List<CardDetail.Banner> = listOf()
    private var autoScroll = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarouselBanner.CarouselBannerViewHolder =
        CarouselBanner.CarouselBannerViewHolder(parent)

    override fun onBindViewHolder(holder: CarouselBanner.CarouselBannerViewHolder, position: Int) {
        holder.bind(banners[position], autoScroll)
    }

    override fun getItemCount(): Int = banners.size

    internal fun setBanners(value: List<CardDetail.Banner>) {
        // The list reference is stored as given, and the whole set of items is then rebound.
        banners = value
        notifyDataSetChanged()
    }

    internal fun setAutoScroll(value: Boolean) {
        // Rebinding every item lets holders already on screen pick up the new flag.
        autoScroll = value
        notifyDataSetChanged()
    }
}
