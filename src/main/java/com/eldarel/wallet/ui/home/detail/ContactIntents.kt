/*
 * Opens the contact channels for a card's detail screen: a merchant chat in Messenger, Viber or
 * WhatsApp, the in-app chat, the phone dialer, help articles, the card's info page and a WhatsApp
 * text. openMerchantChat checks the network first, then reads the prefix of the merchant's chatUrl
 * to pick one of three private openers. Each opener builds a VIEW intent, starts it when an
 * installed activity can handle it, and otherwise sends the user to the app's store listing. Calls
 * that read RemoteConfig return quietly when the values they need are absent.
 */
package com.eldarel.wallet.ui.home.detail

import android.app.Activity
import android.content.Intent
import android.net.Uri
import core.AppStore
import core.Analytics
import core.ChatNavigator
import app.core.ImageUrlUtils
import com.eldarel.wallet.R
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.utils.sendWhatsAppText
import com.eldarel.wallet.utils.showError
import config.RemoteConfig

/**
 * Contact & messaging intents.
 */
object ContactIntents {

    /**
     * The intent is pinned to the Messenger package, so resolveActivity finds only that app; a
     * missing app and any exception both lead to its store listing.
     */
    private fun openMessenger(activity: Activity, id: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        try {
            val url = "https://m.me/$id"
            intent.setPackage("com.facebook.orca")
            intent.data = Uri.parse(url)
            // resolveActivity returns null when no installed activity handles this package and URL
            // together.
            if (intent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(intent)
            } else {
                AppStore.openStore(activity, "Messenger", "com.facebook.orca")
            }
        } catch (e: Exception) {
            AppStore.openStore(activity, "Messenger", "com.facebook.orca")
        }
    }

    private fun openViber(activity: Activity, id: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        try {
            // This intent has no package set, so any installed app that handles the viber scheme
            // can resolve it.
            intent.setData(Uri.parse("viber://pa?chatURI=$id"))
            if (intent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(intent)
            } else {
                AppStore.openStore(activity, "Viber Messenger", "com.viber.voip")
            }
        } catch (e: Exception) {
            // Logs the exception message, or a fixed text when the message is null, before falling
            // back to the store.
            Analytics.logEvent("fail_direct_viber", e.localizedMessage ?: "Error by exception null")
            AppStore.openStore(activity, "Viber Messenger", "com.viber.voip")
        }
    }

    private fun openWhatsApp(activity: Activity, phoneNumber: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        try {
            val packageManager = activity.packageManager
            // The phone number goes into the query exactly as passed, with no encoding.
            val url = "https://api.whatsapp.com/send?phone=$phoneNumber"
            intent.setPackage("com.whatsapp")
            intent.data = Uri.parse(url)
            if (intent.resolveActivity(packageManager) != null) {
                activity.startActivity(intent)
            } else {
                AppStore.openStore(activity, "Whatsapp", "com.whatsapp")
            }
        } catch (e: Exception) {
            Analytics.logEvent("fail_direct_whatsapp", e.localizedMessage ?: "Error by exception null")
            AppStore.openStore(activity, "Whatsapp", "com.whatsapp")
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
     */
    fun dial(activity: Activity, number: String) {
        val dialIntent = Intent(Intent.ACTION_DIAL)
        dialIntent.data = Uri.parse("tel:$number")
        activity.startActivity(dialIntent)
    }

    // ---- merchant chat ----

    fun openMerchantChat(activity: Activity, cardInfo: CardDetail?, message: String? = null) {
        // With no network, this shows the offline error and opens nothing.
        if (!ImageUrlUtils.isNetworkAvailable(activity)) {
            showError(activity, R.string.offline_description)
            return
        }
        // A null card, null merchant or blank chatUrl all lead to the in-app chat, which gets the
        // optional message.
        if (cardInfo?.merchant?.chatUrl.isNullOrBlank()) {
            ChatNavigator.openMessage(activity, message)
        } else {
            // The value is non-null here because the isNullOrBlank check above was false.
            val data = cardInfo?.merchant?.chatUrl!!

            // The prefix picks the channel: "fb;shop1" opens Messenger with "shop1", "viber;abc"
            // opens Viber with "abc", and any other value goes whole to WhatsApp as a phone
            // number. replace removes every copy of the prefix text, not only the leading one.
            if (data.startsWith("fb;")) {
                openMessenger(activity, data.replace("fb;", ""))
            } else if (data.startsWith("viber;")) {
                openViber(activity, data.replace("viber;", ""))
            } else {
                openWhatsApp(activity, data)
            }
        }
    }

    /**
     * Uses the same offline guard as openMerchantChat, then opens the in-app chat with no message.
     */
    fun openChat(activity: Activity) {
        if (!ImageUrlUtils.isNetworkAvailable(activity)) {
            showError(activity, R.string.offline_description)
            return
        }
        ChatNavigator.openMessage(activity)
    }

    /** The help center's article, where the app has a help center. */
    fun openHelpArticle(activity: Activity, articleId: String) {
        // Returns when the config or its helpUrl is missing. appendPath encodes the article id as
        // one extra path segment, so id "42" becomes the last segment of the help URL.
        val helpUrl = RemoteConfig.getAppConfig()?.helpUrl ?: return
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl).buildUpon().appendPath(articleId).build()))
    }

    /** The card's page, where its merchant has one. */
    fun openCardInfo(activity: Activity, card: CardDetail?) {
        val url = card?.merchant?.infoUrl ?: return
        // The URL is parsed as stored, so its scheme decides which app opens it.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    fun sendWhatsAppMessage(activity: Activity, content: String) {
        val contactData = RemoteConfig.contact ?: return
        // The channel must equal "whatsapp" exactly, so any other value, including a different
        // case, sends nothing.
        if (contactData.channel != "whatsapp") return
        // A null or blank configured number falls back to the fixed number below.
        val waNumber = contactData.number.takeIf { !it.isNullOrBlank() }
            ?: "+620000000000"
        sendWhatsAppText(activity, waNumber, content)
    }
}
