/*
 * Read-only CardDetail lookups by card id or card number, offered as one-shot suspend calls, Flow
 * streams or LiveData for UI observation.
 */
package dao

import androidx.lifecycle.LiveData
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import kotlinx.coroutines.flow.Flow

interface CardDetailQueryDao {
    /**
     * Unlike the number-based variants, the emitted CardDetail here is non-nullable.
     */
    fun observeByCardId(cardId: String): Flow<CardDetail>
    suspend fun findCardNumber(number: String): String

    fun observeByNumber(number: String): Flow<CardDetail?>

    fun liveByNumber(number: String): LiveData<CardDetail?>

    suspend fun findByNumber(number: String): CardDetail?
}
