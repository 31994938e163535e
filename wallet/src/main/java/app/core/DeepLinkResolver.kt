package app.core

import android.content.Context
import android.net.Uri
import app.R

/**
 * Reads the app's links, <app name>://app.example/<page>, into the destination of the main graph that shows the
 * page.
 */
object DeepLinkResolver {
    private const val HOST = "app.example"

    /** The pages the links can open. */
    private val PAGES = mapOf("profile" to R.id.profileFragment)

    /** The destination id, or null when the link is not one of the app's. */
    fun resolve(context: Context, link: String): Int? {
        val uri = Uri.parse(link)
        if (!uri.scheme.equals(context.getString(R.string.app_name), ignoreCase = true) || uri.host != HOST) return null
        return PAGES[uri.pathSegments.firstOrNull()]
    }
}
