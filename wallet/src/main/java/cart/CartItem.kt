/*
 * A product line of a catalog cart, serializable with kotlinx.serialization, whose optional
 * details default to null.
 */
package cart

import kotlinx.serialization.Serializable

/** One product of a catalog cart. */
@Serializable
data class CartItem(
    val variantId: String,
    val quantity: Int,
    val price: Double,
    val productName: String? = null,
    val productImage: String? = null,
    val recipientName: String? = null,
    val note: String? = null,
    val merchant: String? = null,
) {
    /**
     * An empty string when the item has no merchant, so callers never get null.
     */
    fun merchantName(): String = merchant.orEmpty()
}
