/*
 * Part of the backend stand-in (Backend.kt): the cards a customer registers to with their customer forms, and the forms
 * the accounts sent. State in memory.
 */
package backend

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class CardRegistrations(private val backend: Backend) {
    /**
     * questions: the customer form, in the JSON of the app's FormQuestion; number: the card's own number, if it
     * has one (a referral card); lockReason: the device lock on it, when lockEnabled.
     */
    class Card(
        val id: String,
        val title: String,
        val questions: JsonArray,
        val number: String? = null,
        var active: Boolean = true,
        var lockEnabled: Boolean = false,
        var locked: Boolean = false,
        var lockReason: String? = null,
        var landingImage: String? = null,
        var cardImage: String? = null,
        var note: String? = null,
        var showNote: Boolean? = null,
        var policyId: String? = null,
    )

    private val cards = ConcurrentHashMap<String, Card>()
    private val forms = ConcurrentHashMap<Pair<String, String>, JsonObject>()
    private val inactiveAccounts = ConcurrentHashMap.newKeySet<String>()
    private val serial = AtomicLong()

    fun addCard(title: String, questions: JsonArray, number: String? = null): Card =
        Card("R${serial.incrementAndGet()}", title, questions, number).also { cards[it.id] = it }

    fun deactivate(account: Backend.Account) = inactiveAccounts.add(account.id)

    /** A form the account sent for the card before. */
    fun giveForm(account: Backend.Account, card: Card, form: JsonObject) {
        forms[account.id to card.id] = form
    }

    /** The form the account sent for the card, as the request's payload. */
    fun form(account: Backend.Account, card: Card): JsonObject? = forms[account.id to card.id]

    /** The reply to a request of this part, or null when the request is not one of its paths. */
    fun reply(account: Backend.Account, request: Backend.Request, payload: String?): Backend.Reply? {
        val path = request.path.trim('/').split("/")
        return when {
            request.method == "GET" && path.size == 3 && path[0] == "cards" && path[2] == "registration" -> detail(account, path[1])
            request.method == "POST" && path.size == 3 && path[0] == "cards" && path[2] == "customer" -> submit(account, path[1], request, payload)
            else -> null
        }
    }

    /** A card is open to register while it and the account are active and it has a form. */
    private fun detail(account: Backend.Account, id: String): Backend.Reply {
        val card = cards[id] ?: return backend.error(404, "The card was not found")
        val sent = forms[account.id to id]
        val accountActive = account.id !in inactiveAccounts
        return Backend.Reply(200, buildJsonObject {
            put("cardId", card.id)
            put("cardNumber", card.number ?: sent?.let { "77%014d".format(card.id.drop(1).toLong()) })
            put("title", card.title)
            if (sent != null) put("wallet", buildJsonObject { put("walletId", "W-${card.id}-${account.id.take(8)}") })
            put("lockEnabled", card.lockEnabled)
            put("lock", buildJsonObject { put("locked", card.locked); put("reason", buildJsonObject { put("text", card.lockReason) }) })
            put("registrationOpen", card.active && accountActive && card.questions.isNotEmpty())
            put("formFailed", card.questions.isEmpty())
            put("accountInactive", !accountActive)
            put("cardInactive", !card.active)
            put("images", buildJsonObject { put("landing", card.landingImage); put("card", card.cardImage) })
            put("showNote", card.showNote)
            put("note", card.note)
            put("policyId", card.policyId)
            put("customerForm", card.questions)
            put("answers", buildJsonObject {
                val custom = (sent?.get("customField") as? JsonArray).orEmpty().associate {
                    (it as JsonObject)["key"]!!.jsonPrimitive.content to it["value"]!!.jsonPrimitive.content
                }
                card.questions.forEach { question ->
                    val code = ((question as JsonObject)["code"] ?: question["id"])!!.jsonPrimitive.content
                    ((sent?.get(code) as? JsonPrimitive)?.content ?: custom[code])?.let { put(code, it) }
                }
            })
        })
    }

    /** POST cards/<id>/customer: the account's form for the card; a second one updates the first. */
    private fun submit(account: Backend.Account, id: String, request: Backend.Request, payload: String?): Backend.Reply {
        val card = cards[id] ?: return backend.error(404, "The card was not found")
        if (payload == null || Json.parseToJsonElement(payload) != request.body) return backend.error(400, "The payload does not match the form")
        if (card.locked && card.lockEnabled) return backend.error(403, "The card is locked")
        val isUpdate = forms.put(account.id to id, request.body) != null
        return Backend.Reply(200, buildJsonObject {
            put("message", if (isUpdate) "Customer data updated" else "Card registered")
            put("isUpdate", isUpdate)
        })
    }
}
