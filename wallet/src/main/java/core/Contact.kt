/*
 * Three small gateways out of the app: the Play Store page of a package, an analytics event
 * carrying one message, and Instabug's live welcome message.
 */
package core

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.core.AnalyticsLogger
import com.instabug.library.Instabug
import com.instabug.library.ui.onboarding.WelcomeMessage

object AppStore {
    /** The app's page in the Play Store, else on the Play Store's web site. */
    fun openStore(activity: Activity, name: String, packageName: String) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            val web = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            activity.startActivity(Intent.createChooser(Intent(Intent.ACTION_VIEW, web), name))
        }
    }
}

object Analytics {
    /**
     * The message travels in the bundle under the key "message".
     */
    fun logEvent(name: String, message: String) =
        AnalyticsLogger.getInstance().logEvent(name, Bundle().apply { putString("message", message) })
}

object ChatNavigator {
    /** The support's live chat; message: what the user asks about. */
    fun openMessage(activity: Activity, message: String? = null) {
        Instabug.showWelcomeMessage(WelcomeMessage.State.LIVE)
    }
}
