/*
 * Names the two extras that a card's screen is opened with and bundles them; a null wallet id is
 * stored as null under its key.
 */
package com.eldarel.wallet.ui.home.detail

import android.os.Bundle
import androidx.core.os.bundleOf
import com.eldarel.wallet.base.BaseActivity

/** A card's screen, which is not part of this build (README); screens hand its extras on as their result. */
class CardDetailActivity : BaseActivity() {
    companion object {
        const val EXTRA_CARD_NO = "cardNo"
        const val EXTRA_WALLET_ID = "walletId"

        fun buildExtras(cardNo: String, walletId: String?): Bundle = bundleOf(EXTRA_CARD_NO to cardNo, EXTRA_WALLET_ID to walletId)
    }
}
