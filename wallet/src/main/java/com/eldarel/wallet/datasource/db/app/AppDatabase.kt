package com.eldarel.wallet.datasource.db.app

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.eldarel.wallet.datasource.db.LocalDatabase

/** The user's own data, kept until the user logs out. */
class AppDatabase(context: Context) : LocalDatabase(context, "app.db") {
    private val userDao = UserDao(this)

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE user (id TEXT, data TEXT NOT NULL)")
    }

    fun userDao(): UserDao = userDao

    override fun clearAllTables() {
        super.clearAllTables()
        userDao.reload()
    }
}
