package com.evvitra.client.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

import com.evvitra.client.R

/**
 * A standard RelativeLayout with optional `aspectRatio` auto-sizing.
 *
 * When `aspectRatioEnabled` is set to `true` (default is `false`),
 * no matter how large or small this view is expanded by the parent Layout,
 * it expands to its remaining size on 1 axis (default view) while the remaining dimension will always match the given `aspectRatio`.
 *
 * The default way the following ratio scaled off of the preferred/minimum width of this view.
 * By default `dominantMeasurement` is set to `MEASUREMENT_WIDTH`.
 */
@Suppress("MemberNameEqualsClassName")
class AspectRatioRelativeLayout : RelativeLayout {
    /**
     * Width divided by height. A change only triggers a relayout while the ratio is enabled.
     */
    var aspectRatio: Float = 0f
        set(value) {
            field = value
            if (aspectRatioEnabled) {
                requestLayout()
            }
        }
    var aspectRatioEnabled: Boolean = false
        set(value) {
            field = value
            requestLayout()
        }
    var dominantMeasurement: Int = 0
        set(value) {
            // Only MEASUREMENT_WIDTH or MEASUREMENT_HEIGHT are accepted, so an invalid XML value
            // throws during inflation.
            if (value != MEASUREMENT_HEIGHT && value != MEASUREMENT_WIDTH) {
                throw IllegalArgumentException("Invalid measurement type.")
            }

            field = value
            requestLayout()
        }
    /**
     * When true and no listener is set, this layout intercepts all touches before its children get
     * them.
     */
    var interceptTouchEvent: Boolean = false
    var onInterceptTouchEventListener: OnInterceptTouchEventListener? = null

    interface OnInterceptTouchEventListener {
        fun onInterceptTouchEvent(event: MotionEvent): Boolean
    }

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    @Suppress("unused")
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    @Suppress("unused")
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // Missing attributes fall back to a 1:1 ratio, disabled, width dominant. The array is
        // recycled once read.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioRelativeLayout)
        aspectRatio = typedArray.getFloat(
            R.styleable.AspectRatioRelativeLayout_aspectRatio,
            DEFAULT_ASPECT_RATIO
        )
        aspectRatioEnabled = typedArray.getBoolean(
            R.styleable.AspectRatioRelativeLayout_aspectRatioEnabled,
            DEFAULT_ASPECT_RATIO_ENABLED
        )
        dominantMeasurement = typedArray.getInt(
            R.styleable.AspectRatioRelativeLayout_dominantMeasurement,
            DEFAULT_DOMINANT_MEASUREMENT
        )
        typedArray.recycle()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // A listener's answer overrides everything. Without a listener, interceptTouchEvent forces
        // interception regardless of the default.
        return onInterceptTouchEventListener?.onInterceptTouchEvent(ev)
            ?: (interceptTouchEvent || super.onInterceptTouchEvent(ev))
    }

    @Suppress("ComplexCondition")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Skip measurement if we're not enabled.
        if (!aspectRatioEnabled) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        val parentWidthMode = MeasureSpec.getMode(widthMeasureSpec)
        val parentHeightMode = MeasureSpec.getMode(heightMeasureSpec)
        val parentWidth = MeasureSpec.getSize(widthMeasureSpec)
        val parentHeight = MeasureSpec.getSize(heightMeasureSpec)
        val measurementWidth: Boolean
        val computedWidthSpec: Int
        val computedHeightSpec: Int

        // Width is derived from the height only when the height is fixed and either the width is not
        // usable or the height is the dominant measurement.
        if (parentHeightMode == MeasureSpec.EXACTLY) {
            // A zero exact width counts as unusable, so an exact height still drives the size.
            if (parentWidthMode != MeasureSpec.EXACTLY || parentWidth == 0 || dominantMeasurement == MEASUREMENT_HEIGHT) {
                measurementWidth = true
            } else {
                measurementWidth = false
            }
        } else if (parentWidthMode != MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        } else {
            measurementWidth = false
        }
        computedWidthSpec = if (measurementWidth) {
            // Height 300 with ratio 1.5 gives width 450.
            val computedWidth = (parentHeight * aspectRatio).toInt()
            MeasureSpec.makeMeasureSpec(computedWidth, MeasureSpec.EXACTLY)
        } else {
            widthMeasureSpec
        }

        computedHeightSpec = if (measurementWidth) {
            heightMeasureSpec
        } else {
            // Width 400 with ratio 2 gives height 200. The result is truncated.
            val computedHeight = (parentWidth / aspectRatio).toInt()
            MeasureSpec.makeMeasureSpec(computedHeight, MeasureSpec.EXACTLY)
        }
        super.onMeasure(computedWidthSpec, computedHeightSpec)
    }

    companion object {
        const val MEASUREMENT_WIDTH = 0
        const val MEASUREMENT_HEIGHT = 1
        private const val DEFAULT_ASPECT_RATIO_ENABLED = false
        private const val DEFAULT_DOMINANT_MEASUREMENT = MEASUREMENT_WIDTH
        private const val DEFAULT_ASPECT_RATIO = 1.0f
    }
}
