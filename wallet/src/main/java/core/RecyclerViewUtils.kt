/*
 * Freezes or frees a RecyclerView through one shared touch listener and its nested scrolling flag.
 */
package core

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

object RecyclerViewUtils {
    /** Takes every touch of a list whose scrolling is off, so that neither it nor its rows move. */
    private val frozen = object : RecyclerView.SimpleOnItemTouchListener() {
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent) = true
    }

    fun setScrollEnabled(recyclerView: RecyclerView, enabled: Boolean) {
        // Removing the listener first keeps repeated disabling from adding it twice.
        recyclerView.removeOnItemTouchListener(frozen)
        if (!enabled) recyclerView.addOnItemTouchListener(frozen)
        recyclerView.isNestedScrollingEnabled = enabled
    }
}
