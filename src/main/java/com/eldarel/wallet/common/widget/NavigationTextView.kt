/*
 * A navigation row with a title, an optional start icon and an end icon, all read from XML
 * attributes; the end icon falls back to a right chevron when none is given. After construction
 * only the title can be changed, through setText.
 */
package com.eldarel.wallet.common.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.eldarel.wallet.R
import com.eldarel.wallet.utils.hide
import com.eldarel.wallet.utils.show
import com.eldarel.wallet.databinding.NavigationTextViewBinding

class NavigationTextView: ConstraintLayout {
    private val binding: NavigationTextViewBinding

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val inflater = LayoutInflater.from(context)
        binding = NavigationTextViewBinding.inflate(inflater, this, true)

        applyAttributes(context, attrs)

    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?) {
        var drawableEnd: Drawable? = null
        var drawableStart: Drawable? = null
        var title: String? = ""

        attrs?.let{
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.NavigationTextView)
            // Slot 0 is the end icon, 1 the start icon and 2 the title; a missing title attribute
            // yields null and an empty title.
            drawableEnd = typedArray.getDrawable(0)
            drawableStart = typedArray.getDrawable(1)
            title = typedArray.getString(2)

            typedArray.recycle()
        }

        binding.title.text = title

        if (drawableEnd != null) {
            binding.icon.setImageDrawable(drawableEnd)
        } else {
            binding.icon.setImageResource(R.drawable.ic_chevron_right)
        }

        // With no drawable, the start icon is hidden rather than left blank.
        if (drawableStart != null) {
            binding.ivIconStart.show()
            binding.ivIconStart.setImageDrawable(drawableStart)
        } else {
            binding.ivIconStart.hide()
        }
    }

    fun setText(text: String) {
        binding.title.text = text
    }
}
