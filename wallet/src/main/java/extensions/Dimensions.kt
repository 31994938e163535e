package extensions

import android.content.res.Resources
import kotlin.math.roundToInt

/** dp in pixels of the screen. */
val Int.dp: Int get() = (this * Resources.getSystem().displayMetrics.density).roundToInt()
