/*
 * A tappable form field that shows a title, a content text, optional start and end icons, an
 * optional subtitle and an info line that doubles as the error message. The constructor inflates
 * the binding before applying the XML attributes, so every later method can rely on the child
 * views existing. Taps on the container reach the ClickCallback only while the view is enabled,
 * and setEnabled pushes the enabled state down to the content, the container and both icons.
 * setError goes through setInfo for the message and also swaps the container border.
 */
package com.eldarel.wallet.common.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.text.Spanned
import android.text.SpannedString
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.eldarel.wallet.R
import com.eldarel.wallet.utils.hide
import com.eldarel.wallet.utils.show
import app.core.DensityUtils
import databinding.FormSelectViewBinding

class FormSelectView: ConstraintLayout {
    private val binding: FormSelectViewBinding

    /**
     * Called from handleClick; nothing happens while this is null or while the view is disabled.
     */
    var onClick: ClickCallback? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val inflater = LayoutInflater.from(context)
        binding = FormSelectViewBinding.inflate(inflater, this, true)

        applyAttributes(context, attrs)
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?) {
        var drawableStart: Drawable? = null
        var drawableEnd: Drawable? = null
        var drawableTintStart: ColorStateList? = null
        var drawableTint: ColorStateList? = null
        var hint: String? = ""
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FormSelectView)
            // Attribute slots are read by index: 3 is the start icon, 1 the end icon with 0 as its
            // fallback, 4 and 2 the matching tints, and 5 the title text.
            drawableStart = typedArray.getDrawable(3)
            drawableEnd = typedArray.getDrawable(1)
            if (drawableEnd == null) {
                drawableEnd = typedArray.getDrawable(0)
            }
            drawableTintStart = typedArray.getColorStateList(4)
            drawableTint = typedArray.getColorStateList(2)
            hint = typedArray.getString(5)
            typedArray.recycle()
        }

        // The hint attribute lands in the title view, not as the content hint; if that attribute
        // is missing, getString returns null and the title shows nothing.
        binding.title.text = hint
        if (drawableStart != null) {
            binding.ivIconStart.show()
            // A tint is set only when one was given; otherwise the tint list is left untouched.
            if (drawableTintStart != null) {
                binding.ivIconStart.imageTintList = drawableTintStart
            }
            binding.ivIconStart.setImageDrawable(drawableStart)
        } else {
            binding.ivIconStart.hide()
        }

        if (drawableEnd != null) {
            binding.ivIcon.show()
            if (drawableTint != null) {
                binding.ivIcon.imageTintList = drawableTint
            }
            binding.ivIcon.setImageDrawable(drawableEnd)
        } else {
            binding.ivIcon.hide()
        }

        // The info line starts hidden until setInfo or setError gives it non-blank text.
        binding.lbInfo.hide()

        binding.container.setOnClickListener {
            handleClick(it)
        }
    }

    private fun handleClick(v: View?) {
        if (isEnabled) {
            onClick?.onClick()
        }
    }

    fun setContent(text: String) {
        binding.content.setText(text)
    }

    fun setIconResource(@DrawableRes resId: Int, iconTint: ColorStateList? = null) {
        binding.ivIcon.show()
        // A null tint leaves the previous tint list in place, so an earlier tint carries over to
        // the new icon.
        if (iconTint != null) {
            binding.ivIcon.imageTintList = iconTint
        }
        binding.ivIcon.setImageResource(resId)
    }

    val content: String
        get() = binding.content.text.toString()

    fun getTitle(): CharSequence {
        return binding.title.text
    }

    /**
     * The children are updated too, because disabling this layout alone does not change their own
     * enabled state.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        binding.content.isEnabled = enabled
        binding.container.isEnabled = enabled
        binding.ivIconStart.isEnabled = enabled
        binding.ivIcon.isEnabled = enabled
    }

    fun setError(error: String?) {
        // A null error hides the info line and restores the gray border, while a non-blank error
        // shows in bold_red with the error border; a blank but non-null error hides the text yet
        // still picks the error border.
        setInfo(info = error, resTextColor = R.color.bold_red)
        binding.container.setBackgroundResource(
            if (error == null)
                R.drawable.bg_field_border_gray
            else
                R.drawable.bg_field_border_error
        )
    }

    fun setHint(text: String) {
        binding.content.hint = text
    }

    fun setInfo(info: String?, @ColorRes resTextColor: Int = R.color.textDefaultColor) = with(binding.lbInfo) {
        // Null, empty or whitespace-only info hides the line and returns before the colour or text
        // is touched, so the old text stays in the hidden view.
        if (info.isNullOrBlank()) {
            visibility = View.GONE
            return@with
        }

        setTextColor(DensityUtils.getColor(context, resTextColor))

        visibility = View.VISIBLE
        text = info
    }

    fun setSubtitle(text: Spanned?) {
        if (text.isNullOrBlank()) {
            binding.subtitle.hide()
        } else {
            binding.subtitle.show()
            binding.subtitle.text = text
        }
    }

    fun setTitle(text: String) {
        binding.title.text = text
    }

    fun setTitle(text: SpannedString) {
        binding.title.text = text
    }

    interface ClickCallback {
        fun onClick()
    }
}
