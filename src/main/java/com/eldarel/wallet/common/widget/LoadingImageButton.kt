/*
 * An image button that can swap its icon for an indeterminate progress spinner while work runs.
 * Attributes give the icon and separate colours for the icon and the spinner; each colour defaults
 * to black and is applied with a multiply filter. showLoading and showIcon switch between the two
 * states. The click listener sits on the inner button, so taps reach it only while the icon is
 * showing.
 */
package com.eldarel.wallet.common.widget

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.eldarel.wallet.R
import databinding.LoadingImageButtonBinding

class LoadingImageButton : ConstraintLayout {
    private val binding: LoadingImageButtonBinding

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val inflater = LayoutInflater.from(context)
        binding = LoadingImageButtonBinding.inflate(inflater, this, true)

        applyAttributes(context, attrs)
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?) {
        var drawableButton: Drawable? = null
        var drawableButtonTint = Color.BLACK
        var drawableProgressTint = Color.BLACK
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.LoadingImageButton, 0, 0
            )

            // The finally block recycles the typed array even if reading a value throws.
            try {
                // Slot 0 is the icon, 2 the spinner colour and 1 the icon colour.
                drawableButton = typedArray.getDrawable(0)
                drawableProgressTint = typedArray.getColor(
                    2,
                    Color.BLACK
                )
                drawableButtonTint = typedArray.getColor(
                    1,
                    Color.BLACK
                )
            }finally {
                typedArray.recycle()
            }
        }

        with(binding.progress.indeterminateDrawable) {
            setColorFilter(drawableProgressTint, PorterDuff.Mode.MULTIPLY)
        }

        if (drawableButton != null) {
            with(binding.button) {
                visibility = View.VISIBLE
                setImageDrawable(drawableButton)
            }
        } else {
            binding.button.visibility = View.GONE
        }

        with(binding.button) {
            setColorFilter(drawableButtonTint, PorterDuff.Mode.MULTIPLY)
        }

        // The view ends in the icon state, so the spinner starts hidden.
        showIcon()
    }

    fun showLoading() {
        binding.button.visibility = View.GONE
        binding.progress.visibility = View.VISIBLE
    }

    fun showIcon() {
        // A button declared without an icon stays hidden.
        binding.button.visibility = if (binding.button.drawable != null) View.VISIBLE else View.GONE
        binding.progress.visibility = View.GONE
    }

    fun setOnClick(listener: OnClickListener) {
        binding.button.setOnClickListener(listener)
    }
}
