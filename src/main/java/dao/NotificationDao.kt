/*
 * Suspend insert of a Notification and retrieval of every stored one.
 */
package dao

import com.eldarel.wallet.datasource.db.cache.entity.Notification

interface NotificationDao {
    suspend fun insertNotification(data: Notification)

    suspend fun getAll(): List<Notification>
}
