/*
 * Lets one function decide, for each touch passing down, whether this layout takes the gesture
 * from its children; a false answer falls back to LinearLayout's own choice.
 */
package com.eldarel.wallet.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

/** A LinearLayout whose listener sees each touch before its children do; true takes the touch from them. */
class InterceptTouchLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var listener: ((MotionEvent) -> Boolean)? = null

    fun setOnInterceptTouchListener(listener: (MotionEvent) -> Boolean) {
        this.listener = listener
    }

    /**
     * Short-circuits, so super runs only when no listener is set or the listener returns false.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean =
        listener?.invoke(event) == true || super.onInterceptTouchEvent(event)
}
