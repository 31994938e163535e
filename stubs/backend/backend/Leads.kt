/*
 * Part of the backend stand-in (Backend.kt): lead-generation stores, one per program and redemption, with their
 * offers by category, the user's summary of leads, and the text and link that share a store or an offer. State in
 * memory; tests add stores, offers and summaries.
 */
package backend

import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class Leads(private val backend: Backend) {
    class Store(val programId: String, val leadGenerationId: String, val mglId: String, val name: String) {
        val categories = CopyOnWriteArrayList<Pair<String, String>>()
        val offers = CopyOnWriteArrayList<Offer>()
        var pending = 0
        var approved = 0
        var rejected = 0

        /** name, type (WALLET, EGIFT or BALANCE) and value of each reward the leads brought. */
        val rewards = CopyOnWriteArrayList<Triple<String, String, Double>>()
    }

    /** rewards: the name and amount of each reward the offer gives. */
    class Offer(val id: String, val categoryId: String, val name: String, val rewards: List<Pair<String, Double>>)

    private val stores = CopyOnWriteArrayList<Store>()
    private val serial = AtomicLong()

    fun addStore(programId: String, leadGenerationId: String, name: String): Store =
        Store(programId, leadGenerationId, "MGL%04d".format(serial.incrementAndGet()), name).also { stores += it }

    /** The new category's id. */
    fun addCategory(store: Store, title: String): String = "K${serial.incrementAndGet()}".also { store.categories += it to title }

    fun addOffer(store: Store, categoryId: String, name: String, vararg rewards: Pair<String, Double>): Offer =
        Offer("O${serial.incrementAndGet()}", categoryId, name, rewards.toList()).also { store.offers += it }

    /** GET leads/detail?programId&leadGenerationId */
    fun detail(request: Backend.Request): Backend.Reply {
        val store = stores.firstOrNull { it.programId == request.param("programId") && it.leadGenerationId == request.param("leadGenerationId") }
            ?: return backend.error(404, "Store not found")
        return Backend.Reply(200, buildJsonObject {
            putJsonObject("data") {
                put("mglId", store.mglId)
                put("storeName", store.name)
                putJsonArray("categories") { store.categories.forEach { (id, title) -> addJsonObject { put("id", id); put("title", title) } } }
            }
        })
    }

    /** GET leads/summary?programId */
    fun summary(request: Backend.Request): Backend.Reply {
        val store = stores.firstOrNull { it.programId == request.param("programId") } ?: return backend.error(404, "Store not found")
        return Backend.Reply(200, buildJsonObject {
            putJsonObject("data") {
                put("pending", store.pending)
                put("approved", store.approved)
                put("rejected", store.rejected)
                putJsonArray("rewards") {
                    store.rewards.forEach { (name, type, value) -> addJsonObject { put("name", name); put("type", type); put("value", value) } }
                }
            }
        })
    }

    /** GET leads/items?programId&redemptionId[&categoryId][&query]&page&pageSize: the offers whose name holds the query. */
    fun items(request: Backend.Request): Backend.Reply {
        val store = stores.firstOrNull { it.programId == request.param("programId") && it.leadGenerationId == request.param("redemptionId") }
            ?: return backend.error(404, "Store not found")
        val page = request.param("page")?.toIntOrNull() ?: 1
        val size = request.param("pageSize")?.toIntOrNull() ?: 15
        val query = request.param("query").orEmpty()
        val found = store.offers.filter { offer ->
            request.param("categoryId").let { it == null || it == offer.categoryId } && offer.name.contains(query, ignoreCase = true)
        }
        return Backend.Reply(200, buildJsonObject {
            putJsonArray("items") {
                found.drop((page - 1) * size).take(size).forEach { offer ->
                    addJsonObject {
                        put("id", offer.id)
                        put("type", "OFFER")
                        put("name", offer.name)
                        put("maskedProgramId", store.mglId)
                        putJsonArray("rewards") { offer.rewards.forEach { (name, amount) -> addJsonObject { put("name", name); put("amount", amount) } } }
                    }
                }
            }
        })
    }

    /** POST leads/share?programId&maskedProgramId, the offer's id in the body (none for the store). */
    fun share(request: Backend.Request): Backend.Reply {
        val store = stores.firstOrNull { it.programId == request.param("programId") && it.mglId == request.param("maskedProgramId") }
            ?: return backend.error(404, "Store not found")
        val offer = (request.body["id"] as? JsonPrimitive)?.takeIf { it.isString }?.content?.let { id ->
            store.offers.firstOrNull { it.id == id } ?: return backend.error(404, "Offer not found")
        }
        return Backend.Reply(200, buildJsonObject {
            putJsonObject("data") {
                put("text", if (offer == null) "Check out ${store.name}" else "Check out ${offer.name} at ${store.name}")
                put("link", "${backend.url}l/${store.mglId}" + offer?.let { "/${it.id}" }.orEmpty())
            }
        })
    }

    private fun Backend.Request.param(key: String) = query[key]?.let { URLDecoder.decode(it, "UTF-8") }
}
