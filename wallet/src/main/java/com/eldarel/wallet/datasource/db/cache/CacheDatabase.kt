package com.eldarel.wallet.datasource.db.cache

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.datasource.db.LocalDatabase

/** Data fetched from the backend that may be dropped and fetched again. */
class CacheDatabase(context: Context) : LocalDatabase(context, "cache.db") {
    override fun onCreate(db: SQLiteDatabase) = Unit

    companion object {
        /** The app's one CacheDatabase, which TadaApp holds. */
        fun getInstance(context: Context): CacheDatabase = (context.applicationContext as TadaApp).cacheDatabase
    }
}
