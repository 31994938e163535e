/*
 * Unwraps a shipping-options answer into its list of courier quotes, unchanged; an answer without
 * options gives an empty list.
 */
package com.eldarel.catalog.ui.checkout

import com.eldarel.common.model.network.response.ShippingOptionsResponse

/** The couriers' quotes of the backend's answer. */
internal object ShippingListMapper : (ShippingOptionsResponse) -> List<ShippingOptionsResponse.Quote> {
    override fun invoke(response: ShippingOptionsResponse): List<ShippingOptionsResponse.Quote> = response.options
}
