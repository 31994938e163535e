/*
 * Suspend save, lookup and removal of a Recipient identified by card number together with
 * recipient type.
 */
package dao

import com.eldarel.wallet.datasource.db.cache.entity.Recipient

interface RecipientDao {
    suspend fun getRecipient(cardNumber: String, recipientType: String): Recipient?

    suspend fun removeRecipient(cardNumber: String, recipientType: String)

    suspend fun saveRecipient(data: Recipient)

}
