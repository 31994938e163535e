/*
 * CountryCode storage partitioned by Source, with blocking bulk insert, counts, fetch and
 * per-source delete, plus a Flow that observes one source.
 */
package dao

import com.eldarel.wallet.datasource.db.cache.entity.CountryCode
import com.eldarel.wallet.datasource.db.cache.entity.CountryCode.Source
import kotlinx.coroutines.flow.Flow

interface CountryCodeDao {
    fun insertCountryCodes(data: List<CountryCode>)

    fun count(): Int

    fun observeBySource(source: Source): Flow<List<CountryCode>>

    fun getBySource(source: Source): List<CountryCode>

    fun countBySource(source: Source): Int


    fun deleteBySource(source: Source)
}
