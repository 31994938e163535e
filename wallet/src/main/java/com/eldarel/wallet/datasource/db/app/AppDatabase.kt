/*
 * Creates the user and in-app message tables in app.db and hands out one DAO of each per database
 * instance. After a clear it reloads the user DAO, so observers see that there is no user.
 */
package com.eldarel.wallet.datasource.db.app

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.datasource.db.LocalDatabase

/** The user's own data, kept until the user logs out. */
class AppDatabase(context: Context) : LocalDatabase(context, "app.db") {
    private val userDao = UserDao(this)
    private val inAppMessageDao = InAppMessageDao(this)

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE user (id TEXT, data TEXT NOT NULL)")
        db.execSQL(
            "CREATE TABLE in_app_message (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, message TEXT, payload TEXT, type TEXT, extras TEXT)"
        )
    }

    fun userDao(): UserDao = userDao

    fun inAppMessageDao(): InAppMessageDao = inAppMessageDao

    override fun clearAllTables() {
        super.clearAllTables()
        // Without this reload the user flow would keep the last user after its row is gone. Here
        // read finds no row and sets null.
        userDao.reload()
    }

    companion object {
        /** The app's one AppDatabase, which TadaApp holds. */
        fun getInstance(context: Context): AppDatabase = (context.applicationContext as TadaApp).appDatabase
    }
}
