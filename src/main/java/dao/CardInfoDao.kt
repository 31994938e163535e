/*
 * Suspend insert, update and nullable lookup of CardInfo keyed by card number.
 */
package dao

import com.eldarel.wallet.datasource.db.cache.entity.CardInfo

     interface CardInfoDao {
    suspend fun insertCardInfo(data: CardInfo)

    suspend fun updateCardInfo(data: CardInfo)

    suspend fun getByNumber(number: String): CardInfo?
}
