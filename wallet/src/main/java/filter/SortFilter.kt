/*
 * Holds a list's order and price bounds; default() leaves all three null.
 */
package filter

/** The order and the price range of a store's item list; a bound of 0 or less is none. */
data class SortFilter(val sortBy: String? = null, val minPrice: Double? = null, val maxPrice: Double? = null) {
    companion object {
        fun default() = SortFilter()
    }
}
