/*
 * Suspend insert and nullable lookup of a Setting by its id.
 */
package dao

import com.eldarel.wallet.datasource.db.cache.entity.Setting

interface SettingsDao {

    suspend fun insert(data: Setting)

    suspend fun getById(id: String): Setting?
}
