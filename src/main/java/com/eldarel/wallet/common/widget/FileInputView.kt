/*
 * A form field that shows an upload area or a loaded image with its file name, and repaints its
 * border, card colour, icon and overlay for one of four visual states. The caller sets the content
 * with setImage, the state with setState, setError or setEnabled, and helper text with
 * setInfoText. Because setState checks whether ivImage holds a drawable, the same state looks
 * different before and after an image is set. Taps on the upload area and on the clear button
 * reach onActionListener as onSelect and onClear.
 */
package com.eldarel.wallet.common.widget

import android.content.Context
import android.text.SpannedString
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.eldarel.wallet.R
import com.eldarel.wallet.utils.gone
import com.eldarel.wallet.utils.setDimmed
import com.eldarel.wallet.utils.showIf
import com.eldarel.wallet.utils.visible
import databinding.FileInputBinding
import extensions.getColorCompat
import extensions.setStrokeWidthDp

class FileInputView(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    /**
     * Receives the two user actions; with no listener set, taps are ignored.
     */
    interface FileInputListener {
        fun onSelect()
        fun onClear()
    }

    var onActionListener: FileInputListener? = null
    var onLoadImageResult: ((Throwable?) -> Boolean)? = null

    // MARK: state

    sealed class FileInputState {
        object DefaultState : FileInputState()
        object FocusedState : FileInputState()
        object ErrorState : FileInputState()
        object DisabledState : FileInputState()
    }

    /**
     * Read by setImage's empty branch to pick the border, so an error border survives clearing the
     * image.
     */
    private var state: FileInputState = FileInputState.DefaultState
    private val loadListener = FileInputImageListener(this)
    internal var fileName: String? = null

    // MARK: view binding

    internal val binding = FileInputBinding.inflate(LayoutInflater.from(context), this, true)

    // MARK: init

    init {
        if (attrs != null) {
            // Only the first attribute of the styleable is read, and it becomes the label.
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FileInputView)
            setLabel(typedArray.getString(0))
            typedArray.recycle()
        }

        // Runs before setError so the field starts empty; setError(null) then applies the default
        // look and hides the helper text.
        setImage(null, null)
        setError(null)

        binding.uploadContainer.setOnClickListener(::onSelectClick)
    }

    // MARK: user action

    private fun onSelectClick(view: View) {
        onActionListener?.onSelect()
    }

    private fun onClearClick(view: View) {
        onActionListener?.onClear()
    }

    // MARK: state

    fun setState(state: FileInputState) {
        this.state = state
        if (state == FileInputState.DefaultState) {
            // With an image, the border and stroke are dropped and the change overlay is shown
            // undimmed; without one, the gray border and a 3dp stroke mark the empty upload area.
            if (binding.ivImage.drawable != null) {
                binding.clChangeImage.visible()
                binding.ivImage.setDimmed(false)
                binding.uploadContainer.background = null
                binding.ivCardWrapper.setStrokeWidthDp(0)
            } else {
                binding.uploadContainer.setBackgroundResource(R.drawable.bg_field_border_gray)
                binding.ivCardWrapper.setStrokeWidthDp(3)
            }
            binding.ivCardWrapper.setCardBackgroundColor(context.getColorCompat(R.color.gray50))
            binding.clearButtonText.setTextColor(context.getColorCompat(R.color.gray900))
            binding.imageIcon.setImageResource(R.drawable.ico_close_circle)
        } else if (state == FileInputState.FocusedState) {
            binding.uploadContainer.background = null
            binding.ivCardWrapper.setStrokeWidthDp(0)
            binding.ivCardWrapper.setCardBackgroundColor(context.getColorCompat(R.color.brand800))
            binding.clearButtonText.setTextColor(context.getColorCompat(R.color.gray0))
            binding.imageIcon.setImageResource(R.drawable.ico_upload)
            binding.clChangeImage.gone()
        } else if (state == FileInputState.ErrorState) {
            // The error border and 3dp stroke apply whether or not an image is shown.
            binding.uploadContainer.setBackgroundResource(R.drawable.bg_field_border_error)
            binding.ivCardWrapper.setStrokeWidthDp(3)
            binding.ivCardWrapper.setCardBackgroundColor(context.getColorCompat(R.color.gray50))
            binding.clearButtonText.setTextColor(context.getColorCompat(R.color.gray900))
            binding.imageIcon.setImageResource(R.drawable.ico_close_circle)
            if (binding.ivImage.drawable != null) {
                binding.clChangeImage.visible()
                binding.ivImage.setDimmed(false)
            }
        } else if (state == FileInputState.DisabledState) {
            binding.uploadContainer.background = null
            binding.ivCardWrapper.setStrokeWidthDp(0)
            binding.ivCardWrapper.setCardBackgroundColor(context.getColorCompat(R.color.gray100))
            binding.clearButtonText.setTextColor(context.getColorCompat(R.color.gray600))
            binding.imageIcon.setImageResource(R.drawable.ico_close_circle)
            binding.clChangeImage.gone()
            // Only an existing image is dimmed; the change overlay is hidden in every case.
            if (binding.ivImage.drawable != null) {
                binding.ivImage.setDimmed(true)
            }
        }
    }

    // MARK: behaviors

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        binding.uploadContainer.isEnabled = enabled
        binding.clearButton.isEnabled = enabled
        // Enabling always maps to DefaultState, so an earlier ErrorState look is replaced, though
        // the helper text set by setError stays visible.
        setState(if (enabled) FileInputState.DefaultState else FileInputState.DisabledState)
    }

    fun setError(error: String?, showMessage: Boolean = true) {
        // Null or "" gives DefaultState; any other text gives ErrorState. With showMessage false
        // the helper text is left as it was, so the state can change without changing the message.
        setState(if (!error.isNullOrEmpty()) FileInputState.ErrorState else FileInputState.DefaultState)
        if (showMessage) {
            setInfoText(error, R.color.errorRed)
        }
    }

    fun setImage(url: String?, fileName: String?, showClose: Boolean = false) {
        if (!url.isNullOrBlank()) {
            binding.uploadContainer.background = null
            binding.ivCardWrapper.setStrokeWidthDp(0)
            binding.ivCardWrapper.setCardBackgroundColor(context.getColorCompat(R.color.brand50))
            // Without a fileName, the last path segment is shown, e.g. "a/b/photo.jpg" shows
            // "photo.jpg".
            val names = url.split("/")
            binding.clearButtonText.text = fileName ?: names.last()
            // The change overlay is shown only when the view is enabled at the time of the call.
            if (isEnabled) {
                binding.clChangeImage.visible()
            }
            binding.gUpload.gone()
            binding.ivImage.visible()
            Glide.with(context).load(url).centerCrop()
                .listener(loadListener)
                .into(binding.ivImage)
            // The clear button is visible only when showClose is true, and its taps reach onClear.
            binding.clearButton.showIf { showClose }
            binding.clearButton.setOnClickListener(::onClearClick)
        } else {
            binding.uploadContainer.run {
                val backgroundRes = if (state == FileInputState.ErrorState) {
                    R.drawable.bg_field_border_error
                } else {
                    R.drawable.bg_field_border_gray
                }
                setBackgroundResource(backgroundRes)
            }
            binding.ivCardWrapper.setStrokeWidthDp(3)
            binding.clChangeImage.gone()
            binding.gUpload.visible()
            // Clearing resets the text, hides the image and clear button, and removes the
            // drawable, so a later setState takes the no-image branch.
            binding.clearButtonText.setText(R.string.file_input_field_click_to_upload)
            binding.ivCardWrapper.setCardBackgroundColor(context.getColorCompat(R.color.gray50))
            binding.ivImage.gone()
            binding.clearButton.setOnClickListener(null)
            binding.clearButton.gone()
            binding.ivImage.setImageResource(0)
        }
    }

    fun setInfoText(info: String?, @ColorRes resTextColor: Int = R.color.textDefaultColor) {
        // A null or blank text hides the helper line; the colour resource is applied only when
        // text is shown.
        if (!info.isNullOrBlank()) {
            with(binding.helpText) {
                setTextColor(ContextCompat.getColor(context, resTextColor))
                visibility = View.VISIBLE
            }
            binding.helpText.text = info
        } else {
            binding.helpText.visibility = View.GONE
        }
    }

    fun setLabel(label: String?) {
        // A null or blank label hides the label view instead of showing empty text.
        if (!label.isNullOrBlank()) {
            binding.lbImage.visible()
            binding.lbImage.text = label
        } else {
            binding.lbImage.gone()
        }
    }

    fun setLabel(label: SpannedString?) {
        if (!label.isNullOrBlank()) {
            binding.lbImage.visible()
            binding.lbImage.text = label
        } else {
            binding.lbImage.gone()
        }
    }

    fun setSubLabel(@StringRes id: Int) {
        // Resolves the string resource and applies the same visibility rule as the String
        // overload.
        setSubLabel(context.getString(id))
    }

    fun setSubLabel(label: String?) {
        if (!label.isNullOrBlank()) {
            binding.lbInfo.visible()
            binding.lbInfo.text = label
        } else {
            binding.lbInfo.gone()
        }
    }

}
