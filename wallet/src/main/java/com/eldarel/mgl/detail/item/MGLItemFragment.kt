/*
 * Builds the argument bundle for an offer page, holding the OfferItem under the key ARG_ITEM.
 */
package com.eldarel.mgl.detail.item

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import offer.OfferItem

/** An offer's page (item_detail), which this repository does not hold: only the arguments it is opened with. */
class MGLItemFragment : Fragment() {
    companion object {
        fun newArgs(item: OfferItem) = bundleOf("ARG_ITEM" to item)
    }
}
