/*
 * Streams the CardSummary rows for one card number as a Flow.
 */
package dao

import com.eldarel.wallet.datasource.db.cache.entity.CardSummary
import kotlinx.coroutines.flow.Flow

interface CardSummaryDao {
    fun observeSummaries(cardNumber: String): Flow<List<CardSummary>>
}
