/*
 * A serializable voucher. Only id and code are required, and a missing discount reads as 0.0.
 */
package voucher

import kotlinx.serialization.Serializable

/** A voucher the user can use at checkout; discount: what it takes off the order. */
@Serializable
data class CheckoutVoucher(
    val id: String,
    val code: String,
    val name: String? = null,
    val voucherType: String? = null,
    val discount: Double = 0.0,
) {
    fun type(): String? = voucherType
}
