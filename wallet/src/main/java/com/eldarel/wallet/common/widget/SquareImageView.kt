/*
 * Measures the image with its width rule applied to both sides.
 */
package com.eldarel.wallet.common.widget

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView

/** An image as high as it is wide. */
class SquareImageView(context: Context) : AppCompatImageView(context) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With a width of exactly 200px, the height is measured as exactly 200px too.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
