/*
 * Blocking WalletItem storage queried by card id, item id or DisplayType, with Flow variants for
 * card id and DisplayType, single-item update, and bulk deletes by card id or DisplayType.
 */
package dao

import com.eldarel.wallet.datasource.db.cache.entity.WalletItem
import com.eldarel.wallet.datasource.db.cache.entity.WalletItem.DisplayType
import kotlinx.coroutines.flow.Flow

interface WalletItemDao {
    fun insertItems(data: List<WalletItem>)

    fun updateItem(data: WalletItem)

    fun getByCardId(cardId: String): List<WalletItem>

    fun observeByCardIdItems(cardId: String): Flow<List<WalletItem>>

    fun getById(id: String): WalletItem?

    fun deleteByCardId(cardId: String)

    fun deleteByDisplayType(displayType: DisplayType)

    fun observeByDisplayType(displayType: DisplayType): Flow<List<WalletItem>>

    fun getByDisplayType(displayType: DisplayType): List<WalletItem>
}
