/*
 * Stand-in for the wallet's REST backend, which cannot be had: a small working server on the JDK's HttpServer,
 * serving only the endpoints the app calls, its state in memory. Sign-in is the backend's service: signUp() makes
 * an account and gives its session token, which the app sends in ApiClient.TOKEN_HEADER.
 */
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/** basic: when set, every request must carry it as HTTP Basic authorization, as a development server asks. */
class Backend(private val basic: String? = null) {
    class Account(
        val id: String,
        var name: String,
        var email: String?,
        var phone: String?,
        var photoUrl: String?,
        val pin: String,
        var pushId: String? = null,
        var gender: String? = null,
        var birthday: String? = null,
        var language: String? = null,
        /** "email" or "phone": what the account signs in with. */
        val loginType: String = if (phone == null) "email" else "phone",
    ) {
        /** The times of the PIN-reset codes sent, and the last code, which its check would take. */
        val resetRequests = CopyOnWriteArrayList<Long>()
        var resetCode: String? = null
    }

    class Reply(val status: Int, val body: JsonObject)

    class Request(val method: String, val path: String, val query: Map<String, String>, val body: JsonObject)

    internal val accounts = ConcurrentHashMap<String, Account>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** The programs, cards and transfers (Wallets.kt). */
    val wallets = Wallets(this)

    /** The open-membership programs, their forms and the regions (Memberships.kt). */
    val memberships = Memberships(this)
    /** The franchise stores (Stores.kt). */
    val stores = Stores(this)
    /** The catalog's stores, carts, addresses, deliveries, vouchers and orders (Catalog.kt). */
    val catalog = Catalog(this)

    /** The pre-registration form, identity cards and pre-registrations (Registrations.kt). */
    val registrations = Registrations(this)

    /** The cards customers register to and the customer forms sent (CardRegistrations.kt). */
    val cardRegistrations = CardRegistrations(this)

    /** The lead-generation stores (Leads.kt). */
    val leads = Leads(this)

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    fun start() = apply {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    fun signUp(name: String, email: String?, phone: String?, pin: String): String {
        val token = UUID.randomUUID().toString()
        accounts[token] = Account(UUID.randomUUID().toString(), name, email, phone, null, pin)
        return token
    }

    fun account(token: String): Account? = accounts[token]

    private fun answer(exchange: HttpExchange) {
        val reply = try {
            reply(exchange)
        } catch (e: IllegalArgumentException) {
            error(400, e.message ?: "Bad request")
        }
        val bytes = reply.body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun reply(exchange: HttpExchange): Reply {
        if (basic != null && exchange.requestHeaders.getFirst("Authorization") != "Basic $basic") {
            return error(401, "Unauthorized")
        }
        val text = exchange.requestBody.readBytes().decodeToString()
        val request = Request(
            exchange.requestMethod,
            exchange.requestURI.path,
            exchange.requestURI.query.orEmpty().split("&").filter { "=" in it }
                .associate { it.substringBefore("=") to it.substringAfter("=") },
            if (text.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(text).jsonObject,
        )
        if (request.path == "/error-test") return errorTest(request)
        val account = exchange.requestHeaders.getFirst("X-Token")?.let { accounts[it] }
            ?: return error(401, "Your session has ended, please sign in again")
        return when ("${request.method} ${request.path}") {
            "GET /users/profile" -> profile(account)
            "PUT /users/profile" -> {
                request.string("fullName")?.let { account.name = it }
                request.string("email")?.let { account.email = it }
                request.string("imageUrl")?.let { account.photoUrl = it }
                request.string("gender")?.let { account.gender = it }
                request.string("birthday")?.let { account.birthday = it }
                request.string("language")?.let { account.language = it }
                profile(account)
            }
            "POST /users/push-id" -> {
                account.pushId = exchange.requestHeaders.getFirst("X-Device-Id")
                    ?: throw IllegalArgumentException("No device id")
                message("Push id saved")
            }
            "DELETE /users" -> {
                accounts.values.remove(account)
                message("Account deleted")
            }
            "POST /pin/check" -> {
                val pin = request.string("pin") ?: throw IllegalArgumentException("No PIN")
                Reply(200, buildJsonObject { put("result", pin == account.pin) })
            }
            "POST /pin/reset/otp" -> pinResetOtp(account, request.string("method") ?: throw IllegalArgumentException("No method"))
            "GET /cards/detail" -> wallets.cardDetail(account, request)
            "GET /ambassadors/detail" -> stores.detail(request)
            "POST /ambassadors/share" -> stores.share(request)
            "GET /leads/detail" -> leads.detail(request)
            "GET /leads/summary" -> leads.summary(request)
            "GET /leads/items" -> leads.items(request)
            "POST /leads/share" -> leads.share(request)
            "GET /transfer/recipient" -> wallets.recipient(account, request)
            "POST /transfer/conversion" -> wallets.conversion(request)
            "POST /transfer/process" -> wallets.transfer(account, request)
            else -> memberships.reply(account, request) ?: catalog.reply(account, request) ?: registrations.reply(account, request)
                ?: cardRegistrations.reply(account, request, exchange.requestHeaders.getFirst("X-Payload"))
                ?: error(404, "Not found")
        }
    }

    /**
     * Sends a PIN-reset code by the channel to the account's address for it: none without one, one a minute, and
     * no more than MAX_RESET_CODES, after which only support can help.
     */
    private fun pinResetOtp(account: Account, method: String): Reply {
        val address = when (method) {
            "whatsapp", "sms" -> account.phone
            "email" -> account.email
            else -> throw IllegalArgumentException("Unknown method $method")
        }
        val wait = (account.resetRequests.lastOrNull() ?: 0L) + RESET_WAIT_MS - System.currentTimeMillis()
        fun status(status: String, message: String? = null) =
            Reply(200, buildJsonObject { put("status", status); put("message", message) })
        return when {
            address.isNullOrBlank() -> status("empty")
            account.resetRequests.size >= MAX_RESET_CODES -> status("failed")
            wait > 0 -> status("wait", "Please wait ${(wait + 999) / 1000} seconds before asking for another code")
            else -> {
                account.resetRequests += System.currentTimeMillis()
                // No WhatsApp, SMS or email goes out here; the code is only kept in resetCode,
                // while the backend's endpoint delivers it to the address.
                account.resetCode = "%06d".format(Random.nextInt(1_000_000))
                status("sent")
            }
        }
    }

    /** Answers with the status the code names. */
    private fun errorTest(request: Request): Reply {
        val code = request.query["code"]?.toIntOrNull()
        require(code != null && code in 200..599) { "Invalid code" }
        return if (code < 300) Reply(code, buildJsonObject { put("message", "Error test $code") })
        else error(code, "Error test $code")
    }

    private fun Request.string(key: String): String? = (body[key] as? JsonPrimitive)?.takeIf { it.isString }?.content

    private fun profile(account: Account) = Reply(200, buildJsonObject {
        put("profile", buildJsonObject {
            put("id", account.id)
            put("name", account.name)
            put("email", account.email)
            put("phone", account.phone)
            put("photoUrl", account.photoUrl)
            put("gender", account.gender)
            put("birthday", account.birthday)
            put("language", account.language)
            put("loginType", account.loginType)
        })
    })

    private fun message(text: String) = Reply(200, buildJsonObject { put("message", text) })

    internal fun error(status: Int, text: String) = Reply(status, buildJsonObject { put("message", text) })

    companion object {
        const val MAX_RESET_CODES = 3
        const val RESET_WAIT_MS = 60_000L
    }
}
