/*
 * ShippingAddress storage with suspend bulk insert, total and per-id counts, and a Flow of all
 * addresses.
 */
package dao

import com.eldarel.wallet.datasource.db.cache.entity.ShippingAddress
import kotlinx.coroutines.flow.Flow

interface ShippingAddressDao {
    suspend fun insertAll(data: List<ShippingAddress>)

    fun observeAll(): Flow<List<ShippingAddress>>

    suspend fun countAll(): Int

    suspend fun countById(id: String): Int

}
