/*
 * InAppMessage storage with BaseDao writes and LiveData queries for all messages or for a list of
 * types with a deep-link identifier.
 */
package dao

import androidx.lifecycle.LiveData
import inbox.InAppMessage

     interface PromoDao : BaseDao<InAppMessage> {
    fun observeAll(): LiveData<List<InAppMessage>>

    fun observeByTypes(type: List<String>, deepLinkIdentifier: String): LiveData<List<InAppMessage>>
}
