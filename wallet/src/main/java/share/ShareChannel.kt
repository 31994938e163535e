/*
 * Describes a share and sends it. ShareChannel holds the message, link and target Platform, and
 * text joins the message and link. sendToChannel routes on the platform: COPYLINK puts the link,
 * or the text when there is no link, on the clipboard and confirms with a toast. MORE opens the
 * system chooser. Every other platform aims the send intent at its app's package and shows a toast
 * instead when no activity can take it.
 */
package share

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.widget.Toast
import com.eldarel.wallet.R

/** What is shared (the backend's message and link for a store or an item of it) and the platform it goes to. */
class ShareChannel(
    val id: String,
    val message: String?,
    val link: String?,
    val platform: Platform,
    val imageUrl: String?,
) {
    /** title: the platform's name in analytics events; packageName: the app that shares to it. */
    enum class Platform(val title: String, val packageName: String?) {
        FB("facebook", "com.facebook.katana"),
        LINE("line", "jp.naver.line.android"),
        MESSENGER("messenger", "com.facebook.orca"),
        LINKEDIN("linkedin", "com.linkedin.android"),
        WA("whatsapp", "com.whatsapp"),
        COPYLINK("copy_link", null),
        MORE("more", null),
    }

    /**
     * Null parts drop out: a message with a null link gives just the message, both set give them
     * on two lines, and both null give an empty string.
     */
    val text: String get() = listOfNotNull(message, link).joinToString("\n")
}

/**
 * Sends the payload to its platform: the platform's app (a message when it is missing), the clipboard (the link),
 * or the system's chooser.
 */
fun Activity.sendToChannel(payload: ShareChannel) {
    // One ACTION_SEND text intent serves both the chooser and the single-app cases.
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, payload.text)
    when (val platform = payload.platform) {
        ShareChannel.Platform.COPYLINK -> {
            val clipboard = getSystemService(ClipboardManager::class.java)!!
            clipboard.setPrimaryClip(ClipData.newPlainText(platform.title, payload.link ?: payload.text))
            Toast.makeText(this, R.string.share_link_copied, Toast.LENGTH_SHORT).show()
        }
        ShareChannel.Platform.MORE -> startActivity(Intent.createChooser(send, null))
        else -> {
            send.setPackage(platform.packageName)
            // resolveActivity is checked first because startActivity throws
            // ActivityNotFoundException when nothing handles the intent.
            if (send.resolveActivity(packageManager) != null) {
                startActivity(send)
            } else {
                // WA gets its own missing-app message; every other platform shares one.
                val missing = if (platform == ShareChannel.Platform.WA) R.string.whatsapp_missing else R.string.share_app_missing
                Toast.makeText(this, missing, Toast.LENGTH_LONG).show()
            }
        }
    }
}
