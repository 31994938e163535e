/*
 * Passes the card detail through only when the network state is Success, the card is present and
 * its conditions enable in-app notifications; otherwise it returns null.
 */
package com.eldarel.wallet.ui.home.detail

import network.NetworkState
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail

class InAppNotificationsFilter {

    suspend operator fun invoke(networkState: NetworkState<*>, cardDetail: CardDetail?): CardDetail? {
        if (networkState !is NetworkState.Success<*> || cardDetail == null || !cardDetail.conditions.inAppNotificationEnabled()) {
            return null
        }

        return cardDetail
    }
}
