/*
 * Resolves relative image paths against the backend address chosen by the developer-mode
 * preferences, fetches a bitmap synchronously, and asks ConnectivityManager whether the active
 * network has internet capability.
 */
package app.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import com.eldarel.wallet.TadaApp
import java.net.URL
import network.ApiClient
import prefs.PreferenceKey

/** The addresses of the images the backend keeps. */
object ImageUrlUtils {
    /**
     * Any scheme starting with "http" counts, so http and https pass; a bare path has no scheme
     * and gives false.
     */
    fun isAbsoluteUrl(url: String): Boolean = Uri.parse(url).scheme?.startsWith("http") == true

    /** A path of the backend as a whole address on the server the app talks to; other addresses stay. */
    fun resolveUrl(path: String?, context: Context): String? {
        if (path == null || isAbsoluteUrl(path)) return path
        val prefs = (context.applicationContext as TadaApp).sharedPref
        // DevUrl only applies while DevMode is true; otherwise, or with no stored DevUrl,
        // ApiClient.BASE_URL is the base.
        val base = prefs.getString(PreferenceKey.DevUrl.toString(), null)
            ?.takeIf { prefs.getBoolean(PreferenceKey.DevMode.toString(), false) } ?: ApiClient.BASE_URL
        return base.trimEnd('/') + "/" + path.trimStart('/')
    }

    /** The image at the address, fetched on the calling thread; null when it is no image. */
    fun loadBitmap(url: String): Bitmap? = URL(url).openStream().use { BitmapFactory.decodeStream(it) }

    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
