/*
 * Autocomplete text field with an optional clear icon drawn as its left or right compound
 * drawable. A tap anywhere in the icon's column clears the text, and every touch opens the
 * dropdown. The icon's visibility follows the focus and text-change callbacks, shown only while
 * the field is focused and non-empty unless the always-show attribute is set. The view registers
 * itself as its own touch and focus listener, so listeners set from outside are stored and called
 * from its own handlers.
 */
package com.eldarel.wallet.common.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.View.OnTouchListener
import android.widget.EditText
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.core.content.ContextCompat
import com.eldarel.wallet.R
import navigation.OnNavigationListener

class TadaAutoCompleteTextView(context: Context, attrs: AttributeSet) :
    AppCompatAutoCompleteTextView(context, attrs), OnTouchListener, OnFocusChangeListener,
    AutoCompleteTextWatcher.TextChangeCallback {

    private var showClearIcon = false
    private var alwaysShowClearIcon = false

    /**
     * Drawable used as the clear icon; its bounds are set in updateIconBounds so that it can be
     * passed to setCompoundDrawables directly.
     */
    private var currentIcon: Drawable? = null
    private var defaultClearIcon: Drawable? = null
    /**
     * Touch and focus listeners set from outside are kept here, because the framework slots hold
     * this view itself.
     */
    private var touchListener: OnTouchListener? = null
    private var focusChangeListener: OnFocusChangeListener? = null

    /**
     * Null means no clear icon; otherwise idx selects the slot in compoundDrawables.
     */
    private var iconLocation: IconLocation? = IconLocation.RIGHT

    init {
        initAttributes(context, attrs)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet) {
        // Uses super because the overrides below only store external listeners and would not
        // register this view.
        super.setOnTouchListener(this)
        super.setOnFocusChangeListener(this)

        addTextChangedListener(AutoCompleteTextWatcher(this, this))
        updateIconBounds()

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TadaAutoCompleteTextView)

        showClearIcon =
            typedArray.getBoolean(R.styleable.TadaAutoCompleteTextView_clearable, showClearIcon)
        alwaysShowClearIcon =
            typedArray.getBoolean(
                R.styleable.TadaAutoCompleteTextView_pipe_clearable_always_show,
                false
            )

        defaultClearIcon = null

        val startDrawable = typedArray.getDrawable(R.styleable.TadaAutoCompleteTextView_pipe_clearable_start)
        val endDrawable = typedArray.getDrawable(R.styleable.TadaAutoCompleteTextView_pipe_clearable_end)
        val bottomDrawable = typedArray.getDrawable(R.styleable.TadaAutoCompleteTextView_pipe_clearable_bottom)
        val topDrawable = typedArray.getDrawable(R.styleable.TadaAutoCompleteTextView_pipe_clearable_top)

        // Icon used when the slot at iconLocation is empty; if it is null, vc_ic_clear is used.
        defaultClearIcon = typedArray.getDrawable(R.styleable.TadaAutoCompleteTextView_pipe_clearable_icon)

        // This goes through the overridden setCompoundDrawables, so updateIconBounds runs before
        // the new drawables are stored.
        setCompoundDrawablesWithIntrinsicBounds(startDrawable, topDrawable, endDrawable, bottomDrawable)
        typedArray.recycle()
        setIconLocation(if (showClearIcon) IconLocation.RIGHT else null)

        // Starts hidden; it is shown only when always-show is set, or later once the field has
        // focus and text.
        setClearIconVisible(false)
    }

    /**
     * A drawable already present in the icon's slot becomes the clear icon; otherwise the default
     * or the built-in clear drawable is used.
     */
    private fun updateIconBounds() {
        currentIcon = null
        iconLocation?.also {
            currentIcon = compoundDrawables[it.idx]
        }
        if (currentIcon == null) {
            currentIcon = defaultClearIcon ?: ContextCompat.getDrawable(context, R.drawable.vc_ic_clear)
        }
        val icon = currentIcon!!
        icon.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)

        // Example: paddingTop 8, an icon 24 high and paddingBottom 8 give 40, so the minimum
        // height is raised to 40 whenever the suggested minimum is lower.
        val padding = paddingTop + icon.intrinsicHeight + paddingBottom
        if (suggestedMinimumHeight < padding) {
            minimumHeight = padding
        }
    }

    /**
     * Any drawable in the slot counts, not only the clear icon.
     */
    private fun getDisplayedDrawable(): Drawable? {
        return iconLocation?.let {
            compoundDrawables[it.idx]
        }
    }

    private fun setClearIconVisible(vis: Boolean) {
        val compoundDrawables = compoundDrawables
        val wasVisible = getDisplayedDrawable() != null
        // alwaysShowClearIcon overrides a hide request, so the icon stays visible even when the
        // field is unfocused and empty.
        val isVisible = vis || alwaysShowClearIcon
        if (isVisible != wasVisible) {
            val dr = if (isVisible) currentIcon else null
            // Calls super so updateIconBounds does not run and replace currentIcon with the
            // drawable being hidden or shown. Only the slot at iconLocation changes; with a null
            // location both side slots are left as they are.
            super.setCompoundDrawables(
                if (iconLocation == IconLocation.LEFT) dr else compoundDrawables[0],
                compoundDrawables[1], if (iconLocation == IconLocation.RIGHT) dr else compoundDrawables[2],
                compoundDrawables[3]
            )
        }
    }

    fun setOnNavigation(onNavigation: OnNavigationListener) {
    }

    interface RightButtonClickListener {
    }

    fun setRightButtonClickListener(rightButtonClickListener: RightButtonClickListener) {
    }

    interface TextChangeListener {
    }

    fun setListener(listener: TextChangeListener) {
    }

    /**
     * Text changes made while the field is unfocused leave the icon as it is.
     */
    override fun onTextChanged(view: EditText, text: String) {
        if (isFocused) {
            setClearIconVisible(text.isNotEmpty())
        }
    }

    /**
     * Returning true allows filtering for text of any length, including empty text.
     */
    override fun enoughToFilter(): Boolean {
        return true
    }


    /**
     * The icon is refreshed before the external listener is called.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            val text = text
            setClearIconVisible(text.isNotEmpty())
        } else {
            setClearIconVisible(false)
        }

        focusChangeListener?.onFocusChange(v, hasFocus)
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyPreIme(keyCode, event)
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Opens the dropdown on every touch event, before the icon hit test.
        showDropDown()
        getDisplayedDrawable()?.let {
            val x = event.x.toInt()
            val y = event.y.toInt()

            // Example for RIGHT: with width 300, paddingRight 16 and an icon 24 wide, touches with
            // x from 260 to 300 hit the icon.
            val left = if (iconLocation == IconLocation.LEFT) 0 else width - paddingRight - currentIcon!!.intrinsicWidth
            val right = if (iconLocation == IconLocation.LEFT) paddingLeft + currentIcon!!.intrinsicWidth else width

            // A touch on the clear icon consumes the event and clears the text on release
            val tappedX = left <= x && x <= right
            // The hit area spans the view's full height, not just the icon.
            val tappedY = y >= 0 && y <= (bottom - top)
            if (tappedX && tappedY) {
                if (event.action == MotionEvent.ACTION_UP) {
                    setText("")
                }
                // Down and move events on the icon are consumed too, so the external listener
                // never sees any part of an icon tap.
                return true
            }
        }
        return touchListener?.onTouch(v, event) ?: false
    }

    /**
     * {@inheritDoc}
     */
    override fun setCompoundDrawables(
        left: Drawable?,
        top: Drawable?,
        right: Drawable?,
        bottom: Drawable?
    ) {
        // Recomputes the icon from the drawables set before this call, then stores the new ones.
        updateIconBounds()
        super.setCompoundDrawables(left, top, right, bottom)
    }

    /**
     * Set the icon location to either left or right.
     *
     * @param loc New location of the icon, null to hide it
     */
    fun setIconLocation(loc: IconLocation?) {
        iconLocation = loc
        // Location alone does not redraw the icon; it picks the slot that the next visibility
        // change and the next touch test use.
        updateIconBounds()
    }

    /**
     * Sets the listener to be called when the touch event happens.
     */
    override fun setOnTouchListener(l: OnTouchListener) {
        touchListener = l
    }

    /**
     * {@inheritDoc}
     */
    override fun setOnFocusChangeListener(f: OnFocusChangeListener) {
        focusChangeListener = f
    }

    /**
     * Icons of clear view location
     */
    enum class IconLocation(internal val idx: Int) {
        /**
         * The indices follow the compoundDrawables order of left, top, right and bottom.
         */
        LEFT(0), RIGHT(2)
    }
}
