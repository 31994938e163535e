/*
 * Opens a named SQLite file at version 1 and adds clearAllTables, which lists the app's tables
 * from sqlite_master and deletes their rows while keeping the schema.
 */
package com.eldarel.wallet.datasource.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import androidx.core.database.sqlite.transaction

/** A SQLite database of the app, which can be emptied at once. */
abstract class LocalDatabase(context: Context, name: String) : SQLiteOpenHelper(context, name, null, 1) {

    /** Deletes every row of every table. */
    open fun clearAllTables() {
        val db = writableDatabase
        // toList runs inside use, so the lazy sequence reads every row before the cursor closes.
        val tables = db.rawQuery(
            "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'",
            null,
        ).use { cursor -> generateSequence { if (cursor.moveToNext()) cursor.getString(0) else null }.toList() }
        // Everything runs in one transaction, so a throwing delete leaves every table as it was.
        // The query skips sqlite_sequence, so AUTOINCREMENT ids keep counting after a clear.
        db.transaction { tables.forEach { delete(it, null, null) } }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
}
