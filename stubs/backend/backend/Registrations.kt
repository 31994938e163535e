/*
 * Part of the backend stand-in (Backend.kt): the merchant's pre-registration form, the reading of the identity cards
 * whose photos members upload, and the pre-registrations members send. State in memory.
 */
package backend

import java.io.File
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class Registrations(private val backend: Backend) {
    /** A pre-registration kept: the account that sent it and the request as it came. */
    class PreRegistration(val id: String, val account: String, val request: JsonObject)

    /** The merchant's pre-registration form: its title and questions (name, type, label, isRequired). */
    @Volatile
    var template: JsonObject? = null

    val preRegistrations = CopyOnWriteArrayList<PreRegistration>()
    private val identities = ConcurrentHashMap<String, JsonObject>()
    private val serial = AtomicLong()

    fun setTemplate(title: String, forms: JsonArray) {
        template = buildJsonObject { put("title", title); put("forms", forms) }
    }

    /** What the identity card of the account reads: nik, name, birthday, sex, address, city. */
    fun storeIdentity(account: Backend.Account, data: JsonObject) {
        identities[account.id] = data
    }

    /** The reply to a request of this part, or null when the request is not one of its paths. */
    fun reply(account: Backend.Account, request: Backend.Request): Backend.Reply? = when ("${request.method} ${request.path}") {
        "GET /merchant/info" -> Backend.Reply(200, buildJsonObject {
            put("defaultCountryCode", "ID")
            template?.let { put("preRegistrationTemplateForm", it) }
        })
        "POST /registration/ocr" -> ocr(account, request)
        "POST /registration/pre-registration" -> preRegister(account, request)
        else -> null
    }

    /** The card in the photo at the address given: one this backend keeps, of the account's card. */
    private fun ocr(account: Backend.Account, request: Backend.Request): Backend.Reply {
        val url = request.text("identityCardInBase64")?.takeIf { it.isNotBlank() }
            ?: throw IllegalArgumentException("No identity card image")
        if (!uploaded(url)) return backend.error(404, "The image was not found")
        val data = identities[account.id] ?: return backend.error(422, "The identity card cannot be read")
        return Backend.Reply(200, buildJsonObject { put("data", data) })
    }

    /** Keeps the pre-registration; one identity number registers once. */
    private fun preRegister(account: Backend.Account, request: Backend.Request): Backend.Reply {
        val name = request.text("name")?.takeIf { it.isNotBlank() } ?: throw IllegalArgumentException("No name")
        val nik = request.text("nik_number")
        if (nik != null && preRegistrations.any { it.request["nik_number"].let { n -> n is JsonPrimitive && n.content == nik } }) {
            return backend.error(409, "This identity card is already registered")
        }
        val kept = PreRegistration("P${serial.incrementAndGet()}", account.id, request.body).also { preRegistrations += it }
        return Backend.Reply(200, buildJsonObject {
            put("result", buildJsonObject { put("id", kept.id); put("name", name); put("status", "pending") })
        })
    }

    /** The upload stand-in keeps files on this machine, and answers their file: URL. */
    private fun uploaded(url: String): Boolean =
        url.startsWith("file:") && File(URI(url)).let { it.isFile && it.length() > 0 }

    private fun Backend.Request.text(key: String): String? = (body[key] as? JsonPrimitive)?.takeIf { it.isString }?.content
}
