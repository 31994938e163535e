/*
 * Hosts a lead-generation store opened from a link: onCreate starts the nav_mgl graph, and its
 * screens share the activity's MglViewModel. All sharing goes through send, which asks the view
 * model for a share message for the store or for one offer. The Success result then goes to the
 * share channel with the id, returned text, link and image.
 */
package com.eldarel.mgl

import android.os.Bundle
import androidx.activity.viewModels
import androidx.navigation.fragment.NavHostFragment
import com.eldarel.wallet.base.BaseActivity
import network.NetworkState
import share.ShareChannel
import share.sendToChannel

/**
 * A lead-generation store (link page mgl?program-id=…&mgl-id=<the redemption>&name=…&currency=…): its offers by
 * category, the search, and the share sheet (nav_mgl). MglViewModel loads the store and the user's summary.
 */
class MGLActivity : BaseActivity() {
    private val viewModel by viewModels<MglViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observed, the store's detail stays current for the screens that read it.
        viewModel.detailData.observe(this) {}
        if (savedInstanceState == null) {
            val host = NavHostFragment.create(R.xml.nav_mgl)
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, host)
                .setPrimaryNavigationFragment(host)
                .commit()
        }
    }

    /** Sends the store's (mglId) share text and link to WhatsApp. */
    fun shareToWhatsApp(mglId: String) = send(mglId, null, null, ShareChannel.Platform.WA)

    /**
     * Sends the store's share text and link through the COPYLINK platform.
     */
    fun copyLink(mglId: String) = send(mglId, null, null, ShareChannel.Platform.COPYLINK)

    /** Sends the offer's share text and link to WhatsApp. */
    fun shareOffer(type: String?, id: String, name: String) {
        // Returns without sharing until the store's detail has loaded.
        val mglId = viewModel.detailData.value?.mglId ?: return
        send(mglId, id, name, ShareChannel.Platform.WA)
    }

    /**
     * Each call observes its own request until the activity is destroyed, skipping every state but
     * Success. When the response has no text the offer's name is used, which is null for a
     * store-level share.
     */
    private fun send(mglId: String, itemId: String?, name: String?, platform: ShareChannel.Platform) {
        viewModel.requestShareMessage(mglId, itemId).observe(this) { result ->
            val data = (result.state as? NetworkState.Success)?.data?.data ?: return@observe
            share(ShareChannel(itemId ?: mglId, data.text ?: name, data.link, platform, data.imageUrl), result.imagePath)
        }
    }

    /** Sends the request to its platform; no image is attached (imagePath). */
    fun share(request: ShareChannel, imagePath: String?) = sendToChannel(request)
}
