package util

import cart.CartItem
import extensions.dp

/** dp in pixels of the screen. */
fun Int.toDp(): Int = dp

object CartSplitter {
    /** The cart's parcels, one per merchant; null for an empty cart. */
    fun split(items: List<CartItem>): List<String>? = items.map { it.merchantName() }.distinct().ifEmpty { null }
}
