/*
 * Opens a franchise store's item from a link. onCreate decodes the item from the intent and starts
 * the nav_franchise graph with it, while the view model loads the store. Sharing needs both the
 * item and the store: shareToWhatsApp returns until the store's detail has a value, then asks the
 * view model for the share message.
 */
package com.eldarel.franchise

import android.os.Bundle
import androidx.activity.viewModels
import androidx.navigation.fragment.NavHostFragment
import com.eldarel.franchise.detail.item.FranchiseItemFragment
import com.eldarel.wallet.base.BaseActivity
import com.eldarel.wallet.datasource.db.cache.entity.AmbassadorItem
import json.JsonCodec
import network.NetworkState
import share.ShareChannel
import share.sendToChannel

/**
 * An item of a franchise store (link page franchise?wallet-id=…&name=…&item=<the item as JSON>) and its share
 * sheet (nav_franchise). FranchiseViewModel loads the store of the wallet.
 */
class FranchiseActivity : BaseActivity() {
    private val viewModel by viewModels<FranchiseViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observed, the store's detail stays current for the screens that read it.
        viewModel.ambassadorDetail.observe(this) {}
        if (savedInstanceState == null) {
            // The item extra is required, and without it the !! throws. This runs only on first
            // creation, because after recreation the fragment manager restores the host with its
            // arguments.
            val item = JsonCodec.json().decodeFromString(AmbassadorItem.serializer(), intent.getStringExtra("item")!!)
            val host = NavHostFragment.create(R.xml.nav_franchise, FranchiseItemFragment.argsFor(item))
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, host)
                .setPrimaryNavigationFragment(host)
                .commit()
        }
    }

    /** Sends the item's share text and link (the store's, once it has loaded) to WhatsApp. */
    fun shareToWhatsApp(name: String, id: String, imageUrl: String?) {
        val storeId = viewModel.ambassadorDetail.value?.id ?: return
        // Each tap observes a fresh request until this activity is destroyed. Only a Success state
        // shares, and the item's name stands in for a missing message.
        viewModel.requestShareMessage(storeId, id).observe(this) { result ->
            val state = result.state as? NetworkState.Success ?: return@observe
            share(ShareChannel(id, state.data.message ?: name, state.data.link, ShareChannel.Platform.WA, imageUrl), result.imagePath)
        }
    }

    /** Sends the payload to its platform; no image is attached (imagePath). */
    fun share(payload: ShareChannel, imagePath: String?) = sendToChannel(payload)
}
