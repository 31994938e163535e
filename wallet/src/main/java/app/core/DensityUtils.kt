/*
 * Thin forwarding helpers: dpToPx defers to the Int.dp extension, while getColor and the
 * Context.resolveColor extension both end in colorOf, that is ContextCompat.getColor.
 */
package app.core

import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import extensions.dp

object DensityUtils {
    fun dpToPx(dp: Int): Int = dp.dp

    fun colorOf(context: Context, @ColorRes id: Int): Int = ContextCompat.getColor(context, id)

    fun getColor(context: Context, @ColorRes id: Int): Int = colorOf(context, id)
}

fun Context.resolveColor(@ColorRes id: Int): Int = DensityUtils.colorOf(this, id)
