/*
 * Card persistence that writes CardEntity rows through BaseDao but reads them back as wallet Card
 * objects.
 */
package dao

import com.eldarel.wallet.datasource.db.cache.entity.CardEntity
import com.eldarel.wallet.datasource.db.cache.entity.wallet.Card

interface CardDao : BaseDao<CardEntity> {
    suspend fun getAllCards(): List<Card>
}
