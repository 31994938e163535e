/*
 * Part of the backend stand-in (Backend.kt): franchise (ambassador) stores, each run from a wallet, with their
 * items, and the text and link that share a store or an item of it. State in memory; tests add stores and items.
 */
package backend

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class Stores(private val backend: Backend) {
    class Store(val id: String, val code: String, val name: String, val walletId: String) {
        val items = CopyOnWriteArrayList<Item>()
    }

    class Item(val id: String, val name: String)

    private val stores = CopyOnWriteArrayList<Store>()
    private val serial = AtomicLong()

    fun addStore(walletId: String, name: String): Store {
        val id = serial.incrementAndGet()
        return Store("A$id", "AMB%04d".format(id), name, walletId).also { stores += it }
    }

    fun addItem(store: Store, name: String): Item = Item("I${serial.incrementAndGet()}", name).also { store.items += it }

    /** GET ambassadors/detail?walletId: the store the wallet runs. */
    fun detail(request: Backend.Request): Backend.Reply {
        val store = stores.firstOrNull { it.walletId == request.query["walletId"] } ?: return backend.error(404, "Store not found")
        return Backend.Reply(200, buildJsonObject {
            put("data", buildJsonObject {
                put("id", store.id)
                put("code", store.code)
                put("name", store.name)
                put("summary", "${store.items.size} items")
            })
        })
    }

    /** POST ambassadors/share?id[&imageUrl]: the text and link of the store (id), or of its item that imageUrl names. */
    fun share(request: Backend.Request): Backend.Reply {
        val store = stores.firstOrNull { it.id == request.query["id"] } ?: return backend.error(404, "Store not found")
        val item = request.query["imageUrl"]?.let { id ->
            store.items.firstOrNull { it.id == id } ?: return backend.error(404, "Item not found")
        }
        return Backend.Reply(200, buildJsonObject {
            put("data", buildJsonObject {
                put("message", if (item == null) "Shop at ${store.name}" else "Get ${item.name} at ${store.name}")
                put("link", "${backend.url}s/${store.code}" + item?.let { "/${it.id}" }.orEmpty())
            })
        })
    }
}
