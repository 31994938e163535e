/*
 * Suspend inserts and full reads of ItemGroup, ItemDetail and ItemLink records, plus a Flow of the
 * details for one item id.
 */
package dao

import com.eldarel.wallet.datasource.db.cache.entity.ItemDetail
import com.eldarel.wallet.datasource.db.cache.entity.ItemGroup
import com.eldarel.wallet.datasource.db.cache.entity.ItemLink
import kotlinx.coroutines.flow.Flow

interface ItemDao {

     /**
      * Stores an ItemGroup, which getAllGroups reads back; insertGroup, by contrast, stores an
      * ItemLink.
      */
     suspend fun insertSummary(data: ItemGroup)

     suspend fun getAllGroups(): List<ItemGroup>

     suspend fun insertDetail(data: ItemDetail)

     suspend fun insertGroup(data: ItemLink)

     suspend fun getAllLinks(): List<ItemLink>

    fun observeDetailsByItemId(itemId: String): Flow<List<ItemDetail>>

}
