/*
 * Lists the cart's lines. submit swaps in the whole list and redraws every row, and each row is
 * bound from its CartItem, with its price passed through the Config's formatter. setConfig alone
 * redraws nothing, so call it before submit.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cart.CartItem
import com.eldarel.catalog.R

/** The cart's products: name, quantity and price, and the note. */
class ProductAdapter : RecyclerView.Adapter<ProductAdapter.Holder>() {
    /** formatAmount: a price as the checkout shows it. */
    class Config(val formatAmount: (Double) -> String)

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.requireViewById(R.id.tvProductName)
        val price: TextView = view.requireViewById(R.id.tvProductPrice)
        val note: TextView = view.requireViewById(R.id.tvProductNote)
    }

    /**
     * Until setConfig is called, prices show as Double.toString, such as 10000.0, not grouped.
     */
    private var config = Config { it.toString() }
    private var items = emptyList<CartItem>()

    fun setConfig(config: Config) {
        this.config = config
    }

    fun submit(items: List<CartItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_checkout_product, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.name.text = item.productName
        holder.price.text = "${item.quantity} x ${config.formatAmount(item.price)}"
        holder.note.text = item.note
        // A blank or null note hides the note view. Setting the visibility both ways keeps a
        // recycled row from showing the last item's state.
        holder.note.visibility = if (item.note.isNullOrBlank()) View.GONE else View.VISIBLE
    }
}
