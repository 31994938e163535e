/*
 * DisplayItem storage with the BaseDao writes, full clearing, deletion by id and an Int-keyed
 * paged source for list screens.
 */
package dao

import androidx.paging.DataSource
import com.eldarel.wallet.datasource.db.cache.entity.DisplayItem

interface DisplayItemDao : BaseDao<DisplayItem> {

    fun clear()

    fun removeStale()

    fun deleteById(id: String)

    fun pagedItems(): DataSource.Factory<Int, DisplayItem>
}
