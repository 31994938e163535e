/*
 * A placeholder with an icon, title, description and one action button. Each part comes from an
 * XML attribute, or from a fallback resource when the attribute is absent. Setters let callers
 * replace the title, description and icon later and attach the button's click listener.
 */
package com.eldarel.wallet.common.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.eldarel.wallet.R
import databinding.PermissionDeniedPlaceholderViewBinding

class PermissionDeniedPlaceholderView  : LinearLayout {

    private val binding: PermissionDeniedPlaceholderViewBinding

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val inflater = LayoutInflater.from(context)
        binding = PermissionDeniedPlaceholderViewBinding.inflate(inflater, this, true)

        applyAttributes(context, attrs)
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?) {
        // These empty defaults remain only if attrs is null; when attributes are present, a
        // missing entry comes back as null and triggers the fallbacks below.
        var title: String? = ""
        var description: String? = ""
        var button: String? = ""
        var drawableImage: Drawable? = null

        attrs?.let {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PermissionDeniedPlaceholderView)
            // Slots: 3 is the title, 1 the description, 0 the button text and 2 the image.
            title = typedArray.getString(3)
            description = typedArray.getString(1)
            button = typedArray.getString(0)
            drawableImage = typedArray.getDrawable(2)
            typedArray.recycle()
        }

        if (drawableImage != null) {
            binding.icon.setImageDrawable(drawableImage)
        } else {
            binding.icon.setImageResource(2131231317)
        }

        // The fallback title is a format string filled in with a second string.
        binding.title.text = title ?: context.getString(2132019229, context.getString(2132017410))
        binding.description.text = description ?: context.getString(2132019067)
        binding.button.text = button ?: context.getString(2132018065)
    }

    fun setButtonActionClickListener(onClickListener: OnClickListener) {
        binding.button.setOnClickListener(onClickListener)
    }

    fun setDescription(description: String) {
        binding.description.text = description
    }

    fun setIcon(drawable: Drawable?) {
        // A null drawable clears the icon instead of restoring the fallback image.
        binding.icon.setImageDrawable(drawable)
    }

    fun setTitle(title: String) {
        binding.title.text = title
    }
}
