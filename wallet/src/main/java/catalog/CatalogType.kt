/*
 * The catalog kinds, each with its backend value and whether its orders are delivered.
 */
package catalog

/** The kind of catalog a cart belongs to: shop products are delivered, vouchers are not. */
enum class CatalogType(val value: String, val isDelivered: Boolean) {
    SHOP("shop", true),
    VOUCHER("voucher", false);

    companion object {
        /**
         * Matching is exact and case-sensitive. A null or unknown value falls back to SHOP, so the
         * result is treated as delivered.
         */
        fun of(value: String?): CatalogType = entries.firstOrNull { it.value == value } ?: SHOP
    }
}
