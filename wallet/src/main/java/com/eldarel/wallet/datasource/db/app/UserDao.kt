/*
 * Keeps the user as JSON in a one-row table and mirrors it in a StateFlow. saveUser and reload
 * update that flow, which both observe methods expose.
 */
package com.eldarel.wallet.datasource.db.app

import android.content.ContentValues
import androidx.core.database.sqlite.transaction
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import app.model.User
import json.JsonCodec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

/** The signed-in user: one row of the user table, watched through a flow. */
class UserDao(private val database: AppDatabase) {
    /**
     * lazy puts off the first query until an observer or reload first touches the flow.
     */
    private val current: MutableStateFlow<User?> by lazy { MutableStateFlow(read()) }

    fun observeUser(): LiveData<User?> = current.asLiveData()

    fun observeUserFlow(): Flow<User?> = current

    /**
     * Reads the table again, not the flow's value.
     */
    suspend fun getUser(): User? = withContext(Dispatchers.IO) { read() }

    /** Stores the user in place of the one before. */
    suspend fun saveUser(user: User) = withContext(Dispatchers.IO) {
        // Deleting and then inserting in one transaction keeps at most one row. If the insert
        // throws, the rollback keeps the old user and the flow is left alone.
        database.writableDatabase.transaction {
            delete("user", null, null)
            insertOrThrow("user", null, ContentValues().apply {
                put("id", user.id)
                put("data", JsonCodec.json().encodeToString(User.serializer(), user))
            })
        }
        // StateFlow drops a value equal to its current one, so saving an equal user notifies no
        // observer.
        current.value = user
    }

    internal fun reload() {
        current.value = read()
    }

    private fun read(): User? =
        database.readableDatabase.rawQuery("SELECT data FROM user LIMIT 1", null).use { cursor ->
            if (cursor.moveToFirst()) JsonCodec.json().decodeFromString(User.serializer(), cursor.getString(0)) else null
        }
}
