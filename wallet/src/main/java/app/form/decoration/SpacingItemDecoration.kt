/*
 * Sets one offset per item, bottom or right, and leaves the rest zero, so the last item also gets
 * the space; spaceSize is in pixels, as RecyclerView offsets are.
 */
package app.form.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Space between the rows of a list, below each row when vertical, after each item when not. */
class SpacingItemDecoration(private val vertical: Boolean, private val spaceSize: Int) : RecyclerView.ItemDecoration() {
    constructor(spaceSize: Int) : this(false, spaceSize)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (vertical) outRect.bottom = spaceSize else outRect.right = spaceSize
    }
}
