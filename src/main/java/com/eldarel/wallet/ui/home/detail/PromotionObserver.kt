/*
 * Holds an optional list of strings and the card detail view model, and exposes a suspend invoke
 * that takes a LiveData scope of membership detail responses.
 */
package com.eldarel.wallet.ui.home.detail

import androidx.lifecycle.LiveDataScope
import com.eldarel.common.model.network.response.OpenMembershipDetailResponse

internal class PromotionObserver(
    private val list: List<String>?,
    private val viewModel: CardDetailViewModel
) {
    suspend operator fun invoke(result: LiveDataScope<OpenMembershipDetailResponse>) {
        list?.isEmpty()
    }
}
