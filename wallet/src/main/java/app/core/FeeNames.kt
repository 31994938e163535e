/*
 * Maps backend fee keys to string resources: "service_fee" shows the localized fee_service text,
 * while an unlisted key such as "tip" is shown raw.
 */
package app.core

import android.content.Context
import com.eldarel.catalog.R

/** The names the backend gives fees, as the app shows them. */
object FeeNames {
    private val LABELS = mapOf(
        "service_fee" to R.string.fee_service,
        "packaging_fee" to R.string.fee_packaging,
    )

    /** A name the app does not know shows as it is. */
    fun label(context: Context, name: String): String = LABELS[name]?.let { context.getString(it) } ?: name
}
