/*
 * Converts dp to pixels and reads colors for view code.
 */
package extensions

import android.content.Context
import android.content.res.Resources
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.google.android.material.card.MaterialCardView
import kotlin.math.roundToInt

/** dp in pixels of the screen. */
val Int.dp: Int get() = (this * Resources.getSystem().displayMetrics.density).roundToInt()

fun Context.getColorCompat(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

fun MaterialCardView.setStrokeWidthDp(width: Int) {
    // Uses the system display density: at 2.75, a width of 1 gives 3 pixels, since 2.75 is
    // rounded.
    strokeWidth = width.dp
}
