/*
 * Builds the rows of a payment summary in code, as Context extensions that an implementing class
 * gets as default methods. createValueRow makes two text views with createTextView and lays them
 * out with createTotalRow. In that row the label takes the remaining width and may wrap to two
 * lines, while the value keeps its own width on one line at the end. createSpacer gives a one-dp
 * line to put between rows.
 */
package com.eldarel.wallet.ui.payment

import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import com.eldarel.wallet.R
import extensions.dp

/** The rows of a payment summary: a label with its value, a divider, and the total. */
interface SummaryRowFactory {
    /**
     * TextView.textSize takes scaled pixels, so size is in sp; the colour is resolved from the
     * resource once, when the view is made.
     */
    fun Context.createTextView(
        text: String,
        size: Float,
        maxLines: Int,
        @ColorRes colorRes: Int = R.color.summary_text,
        gravity: Int = Gravity.START,
    ): View = TextView(this).apply {
        this.text = text
        textSize = size
        this.maxLines = maxLines
        setTextColor(getColor(colorRes))
        this.gravity = gravity
    }

    /**
     * The row has 4 dp of padding above and below. bold makes only the value bold, because
     * emphasized is passed as false.
     */
    fun Context.createValueRow(
        label: String,
        value: String,
        labelSize: Float,
        valueSize: Float,
        @ColorRes labelColor: Int,
        @ColorRes valueColor: Int,
        bold: Boolean,
    ): View = createTotalRow(
        createTextView(label, labelSize, 2, labelColor),
        createTextView(value, valueSize, 1, valueColor, Gravity.END).apply {
            // The cast holds because createTextView always returns a TextView. Passing the view's
            // own typeface keeps its family and adds bold.
            if (bold) (this as TextView).setTypeface(typeface, Typeface.BOLD)
        },
        Rect(0, 4.dp, 0, 4.dp),
        false,
    )

    /** A line of the colour, inset by left and right, below a gap of top. */
    fun Context.createSpacer(@ColorInt color: Int, left: Int, right: Int, top: Int): View = View(this).apply {
        setBackgroundColor(color)
        // One dp high and as wide as the parent; the margins apply only when the parent is a
        // LinearLayout.
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1.dp).apply {
            setMargins(left, top, right, 0)
        }
    }

    /** The title and the value side by side; emphasized: the row stands out with a bold title. */
    fun Context.createTotalRow(title: View, value: View, padding: Rect, emphasized: Boolean): View = LinearLayout(this).apply {
        orientation = LinearLayout.HORIZONTAL
        setPadding(padding.left, padding.top, padding.right, padding.bottom)
        // setTypeface with null and BOLD uses the default family in bold. A title that is not a
        // TextView is left as it is.
        if (emphasized) (title as? TextView)?.setTypeface(null, Typeface.BOLD)
        // Zero width with weight 1 gives the title whatever width the value leaves, because the
        // unweighted value is measured first.
        addView(title, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        addView(value, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }
}
