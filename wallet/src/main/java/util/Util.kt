/*
 * Small UI helpers: dpToPx delegates to the dp extension, toArrayList copies into a new ArrayList,
 * and setNavigationResult passes a value back through the navigation stack.
 */
package util

import cart.CartItem
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import extensions.dp

/** dp in pixels of the screen. */
fun Int.dpToPx(): Int = dp

fun <T> List<T>.toArrayList(): ArrayList<T> = ArrayList(this)

/** Hands the value to the screen below in the back stack, which reads it under the key. */
fun Fragment.setNavigationResult(key: String, value: Any) {
    // With no previous entry, nothing is set and the call does nothing.
    findNavController().previousBackStackEntry?.savedStateHandle?.set(key, value)
}

/**
 * Items from merchants A, A and B give ["A", "B"], with order of first appearance kept.
 */
object CartSplitter {
    /** The cart's parcels, one per merchant; null for an empty cart. */
    fun split(items: List<CartItem>): List<String>? = items.map { it.merchantName() }.distinct().ifEmpty { null }
}
