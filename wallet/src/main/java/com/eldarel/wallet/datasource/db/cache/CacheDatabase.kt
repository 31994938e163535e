/*
 * Caches shipping addresses as JSON rows in cache.db and serves them as a flow. Every write or
 * clear bumps addressVersion, and observeAll maps each version to a fresh query, so observers get
 * the table as it stands after each change. The counts query the table directly.
 */
package com.eldarel.wallet.datasource.db.cache

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import androidx.core.database.sqlite.transaction
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.datasource.db.LocalDatabase
import com.eldarel.wallet.datasource.db.cache.entity.ShippingAddress
import dao.ShippingAddressDao
import json.JsonCodec
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

/** Data fetched from the backend that may be dropped and fetched again. */
class CacheDatabase(context: Context) : LocalDatabase(context, "cache.db"), ShippingAddressDao {
    /** Counts the changes of the addresses, so that their observers read them again. */
    private val addressVersion = MutableStateFlow(0)

    override fun onCreate(db: SQLiteDatabase) {
        // id is the primary key, which lets CONFLICT_REPLACE below put an address in place of the
        // stored one.
        db.execSQL("CREATE TABLE shipping_address (id TEXT PRIMARY KEY, position INTEGER, json TEXT NOT NULL)")
    }

    /** Stores the addresses in their order; an address with the id of a stored one replaces it. */
    override suspend fun insertAll(data: List<ShippingAddress>) {
        writableDatabase.transaction {
            // position is the index in this call's list and counts from 0. A stored row not in
            // data keeps its old position, so with A at 0 and B at 1 stored, inserting C alone
            // also gives C position 0.
            data.forEachIndexed { position, address ->
                insertWithOnConflict("shipping_address", null, ContentValues().apply {
                    put("id", address.id)
                    put("position", position)
                    put("json", JsonCodec.json().encodeToString(ShippingAddress.serializer(), address))
                }, SQLiteDatabase.CONFLICT_REPLACE)
            }
        }
        // The bump runs after the transaction commits, so no collector queries a half-written
        // table; a throwing insert rolls back and skips the bump.
        addressVersion.value++
    }

    /**
     * The query runs inside map on the collector's context, and toList finishes inside use so the
     * cursor closes only after every row is read.
     */
    override fun observeAll(): Flow<List<ShippingAddress>> = addressVersion.map {
        readableDatabase.rawQuery("SELECT json FROM shipping_address ORDER BY position", null).use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getString(0) else null }
                .map { JsonCodec.json().decodeFromString(ShippingAddress.serializer(), it) }.toList()
        }
    }

    override suspend fun countAll(): Int = DatabaseUtils.queryNumEntries(readableDatabase, "shipping_address").toInt()

    override suspend fun countById(id: String): Int =
        DatabaseUtils.queryNumEntries(readableDatabase, "shipping_address", "id = ?", arrayOf(id)).toInt()

    override fun clearAllTables() {
        super.clearAllTables()
        // The bump makes observers read the emptied table and receive an empty list.
        addressVersion.value++
    }

    companion object {
        /** The app's one CacheDatabase, which TadaApp holds. */
        fun getInstance(context: Context): CacheDatabase = (context.applicationContext as TadaApp).cacheDatabase
    }
}
