package core

import android.view.View
import app.core.setOnDebouncedClick
import extensions.dp

/** A click within half a second of the last one that ran is ignored. */
fun View.debounceClick(action: () -> Unit) = setOnDebouncedClick(action)

/** The pixels of these density-independent pixels. */
val Int.dpInt: Int get() = dp
