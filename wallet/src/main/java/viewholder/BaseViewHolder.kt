package viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A list row that shows one T. */
abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView)
