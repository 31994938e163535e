/*
 * Suspend get, save and delete of a CardDetail keyed by its card number.
 */
package dao

import com.eldarel.wallet.datasource.db.cache.entity.CardDetail

     interface CardDetailStore {
    suspend fun getCardDetail(number: String): CardDetail?
    suspend fun saveCardDetail(cardDetail: CardDetail)
    suspend fun deleteByNumber(number: String)
}
