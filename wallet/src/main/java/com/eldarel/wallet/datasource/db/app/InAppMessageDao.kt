/*
 * Writes each message as a new row of in_app_message, whose id AUTOINCREMENT assigns.
 */
package com.eldarel.wallet.datasource.db.app

import android.content.ContentValues
import inbox.InAppMessage

/** The in-app messages (pop-ups) that pushes brought. */
class InAppMessageDao(private val database: AppDatabase) {
    fun insert(message: InAppMessage) {
        // insertOrThrow raises SQLException when the row cannot be written.
        database.writableDatabase.insertOrThrow("in_app_message", null, ContentValues().apply {
            put("title", message.title)
            put("message", message.message)
            put("payload", message.payload)
            put("type", message.type)
            put("extras", message.extras)
        })
    }
}
