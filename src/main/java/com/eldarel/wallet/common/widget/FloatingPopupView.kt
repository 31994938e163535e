package com.eldarel.wallet.common.widget

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import databinding.FloatingPopupBinding
import extensions.dp

/**
 * Popup attached to the activity's content frame and placed above an anchor view.
 */
class FloatingPopupView(
    context: Context,
) : ConstraintLayout(context) {

    /**
     * View binding.
     */
    private val binding = FloatingPopupBinding.inflate(LayoutInflater.from(context), this, true)

    fun removeFromParent() {
        (parent as? ViewGroup)?.removeView(this)
    }

    /**
     * Set message.
     *
     * @param message The message to display.
     */
    fun setMessage(message: String) {
        binding.messageTextView.text = message
    }

    companion object {
        /**
         * Shows a generic floating popup at the specified anchor view with the given message.
         *
         * The popup will be positioned above the anchor view and its width is limited to the parent view's width minus the paddings.
         * The popup will be removed when the lifecycle owner stops or when called explicitly.
         *
         * @param activity The activity context from which the popup will be shown.
         * @param anchorView The view that the popup will be anchored above.
         * @param message The message to display in the popup.
         * @param paddingLeft The space between the left edge of the parent view and the left edge of the popup.
         * @param paddingRight The space between the right edge of the parent view and the right edge of the popup.
         * @param lifecycleOwner (Optional) The lifecycle owner to automatically remove the popup when the lifecycle stops.
         * @return The FloatingPopupView instance if the popup is successfully shown, or null if the parent view is not found.
         */
        fun show(
            activity: Activity,
            anchorView: View,
            message: String,
            paddingLeft: Int = 16.dp,
            paddingRight: Int = 16.dp,
            fullWidth: Boolean = false,
            lifecycleOwner: LifecycleOwner? = null
        ): FloatingPopupView? {
            // Returns null when the activity has no content frame.
            val parentView = activity.findViewById<FrameLayout>(android.R.id.content) ?: return null

            val popupView = FloatingPopupView(activity)

            // For example, a 1080 px parent with 48 px padding on each side gives a maxWidth of
            // 984.
            popupView.maxWidth = parentView.width - (paddingLeft + paddingRight)

            parentView.addView(
                popupView,
                if (fullWidth) popupView.maxWidth else LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )

            // Removes the popup on the first ON_STOP only; the observer then unregisters itself.
            lifecycleOwner?.lifecycle?.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_STOP) {
                        lifecycleOwner.lifecycle.removeObserver(this)
                        parentView.removeView(popupView)
                    }
                }
            })

            // The captured observer can stop being alive once the view is attached, so the current
            // one is used as a fallback when removing.
            val observer = popupView.viewTreeObserver
            popupView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val rect = Rect()
                    anchorView.getDrawingRect(rect)
                    // The anchor must be a descendant of parentView, otherwise this call throws.
                    parentView.offsetDescendantRectToMyCoords(anchorView, rect)

                    if (fullWidth) {
                        popupView.x = paddingLeft.toFloat()
                    } else {
                        // Right-aligns the popup with the anchor. For example, anchor right 900
                        // and popup width 400 give x = 500.
                        val minX = rect.right.toFloat() - popupView.width

                        var x = minX
                        // If the popup would cross the left padding, it is pinned there and
                        // widened to maxWidth.
                        if (x <= paddingLeft) {
                            x = paddingLeft.toFloat()

                            val layoutParams = popupView.layoutParams
                            layoutParams.width = popupView.maxWidth

                            popupView.layoutParams = layoutParams
                        }

                        popupView.x = x
                    }

                    // Places the popup 12 dp above the anchor's top edge.
                    popupView.y = rect.top.toFloat() - (popupView.height + 12.dp)

                    popupView.isActivated = true

                    popupView.requestLayout()

                    // Runs only once, after the first layout pass.
                    if (observer.isAlive) {
                        observer.removeOnGlobalLayoutListener(this)
                    } else {
                        popupView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                }
            })

            popupView.setMessage(message)

            return popupView
        }
    }
}
