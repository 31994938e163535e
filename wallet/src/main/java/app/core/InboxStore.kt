/*
 * save appends in arrival order; the copy-on-write list lets readers iterate while pushes add
 * messages.
 */
package app.core

import inbox.InAppMessage
import java.util.concurrent.CopyOnWriteArrayList

/** The inbox: every message that a push brought while the app runs. */
object InboxStore {
    val messages: MutableList<InAppMessage> = CopyOnWriteArrayList()

    fun save(message: InAppMessage) {
        messages.add(message)
    }
}
