/*
 * Part of the backend stand-in (Backend.kt): the catalog's stores and the carts of the cards, the users' delivery
 * addresses, delivery prices (a fee per zone, or couriers' quotes by distance), vouchers, and the fees of an order.
 * State in memory; tests add to it.
 */
package backend

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlin.math.asin
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class Catalog(private val backend: Backend) {
    /** provider: "tada" (fees by zone) or "courier" (quotes by distance); fixedAddress: the only one it delivers to. */
    class Store(
        val id: String,
        val address: String,
        val latitude: Double,
        val longitude: Double,
        val isDelivery: Boolean,
        val provider: String,
        val fixedAddress: JsonObject? = null,
    )

    class Item(val variantId: String, val productName: String, val price: Double, var quantity: Int, val merchant: String, val note: String? = null)

    /** A courier's price: base plus perKm for each whole km. */
    class Courier(val code: String, val courier: String, val service: String, val base: Double, val perKm: Double)

    /** A card's merchant: its currency, its page, and whether it delivers for free. */
    class Merchant(val currency: String, val infoUrl: String? = null, val freeShipping: Boolean = false)

    val stores = ConcurrentHashMap<String, Store>()
    val carts = ConcurrentHashMap<String, CopyOnWriteArrayList<Item>>()
    val addresses = ConcurrentHashMap<Backend.Account, CopyOnWriteArrayList<JsonObject>>()
    val zoneFees = ConcurrentHashMap<String, Double>()
    val couriers = CopyOnWriteArrayList<Courier>()
    val vouchers = ConcurrentHashMap<String, List<JsonObject>>()
    val merchants = ConcurrentHashMap<String, Merchant>()

    /** The orders made, as the app sent them. */
    val orders = CopyOnWriteArrayList<JsonObject>()
    private val orderSerial = java.util.concurrent.atomic.AtomicLong()

    /** Added to each order. */
    @Volatile var serviceFee = 0.0

    fun cart(cardNumber: String, type: String?, storeId: String?) =
        carts.getOrPut("$cardNumber/$type/$storeId") { CopyOnWriteArrayList() }

    fun addAddress(account: Backend.Account, address: JsonObject) {
        addresses.getOrPut(account) { CopyOnWriteArrayList() } += address
    }

    /** What a card's detail shows of the catalog: its masked number, its merchant and its delivery rule. */
    fun cardExtras(card: Wallets.Card): JsonObject {
        val merchant = merchants[card.number]
        return buildJsonObject {
            put("card", buildJsonObject {
                put("cardId", card.id)
                put("number", card.number)
                put("maskedNumber", "**** " + card.number.takeLast(4))
                // Every card gets the same fixed expiry here, where the backend gives each card
                // its own.
                put("expiry", "12/30")
            })
            put("merchant", buildJsonObject {
                put("currency", merchant?.currency ?: "IDR")
                put("infoUrl", merchant?.infoUrl)
            })
            put("shippingRule", buildJsonObject { put("isFree", merchant?.freeShipping == true) })
        }
    }

    fun reply(account: Backend.Account, request: Backend.Request): Backend.Reply? {
        val segments = request.path.trim('/').split("/")
        val type = request.query["type"]
        val storeId = request.query["store"]
        return when {
            segments.size == 2 && segments[0] == "carts" -> {
                backend.wallets.byNumber(account, segments[1]) ?: return backend.error(404, "Card not found")
                val cart = cart(segments[1], type, storeId)
                if (request.method == "DELETE") cart.clear()
                Backend.Reply(200, buildJsonObject { put("items", JsonArray(cart.map { item(it) })) })
            }
            request.method == "GET" && segments.size == 2 && segments[0] == "stores" -> {
                val store = stores[segments[1]] ?: return backend.error(404, "Store not found")
                Backend.Reply(200, buildJsonObject {
                    put("id", store.id)
                    put("address", store.address)
                    put("latitude", store.latitude.toString())
                    put("longitude", store.longitude.toString())
                    put("isDelivery", store.isDelivery)
                    put("shippingProvider", store.provider)
                    store.fixedAddress?.let { put("fixedAddress", it) }
                })
            }
            "${request.method} ${request.path}" == "GET /users/addresses" ->
                Backend.Reply(200, buildJsonObject { put("addresses", JsonArray(addresses[account].orEmpty())) })
            "${request.method} ${request.path}" == "POST /shipping/options" -> {
                val store = stores[request.text("storeId")]
                if (store == null || !store.isDelivery) return backend.error(400, "This store does not deliver")
                Backend.Reply(200, buildJsonObject {
                    put("options", buildJsonArray {
                        couriers.forEach { courier ->
                            add(buildJsonObject {
                                put("code", courier.code)
                                put("courier", courier.courier)
                                put("service", courier.service)
                                put("base", courier.base)
                                put("perKm", courier.perKm)
                            })
                        }
                    })
                })
            }
            "${request.method} ${request.path}" == "POST /shipping/fee" -> {
                val fee = zoneFees[request.text("area")] ?: return backend.error(404, "No delivery to this area")
                Backend.Reply(200, buildJsonObject {
                    put("price", fee)
                    put("estimate", "2-3 days")
                    put("minDays", 2)
                    put("maxDays", 3)
                })
            }
            "${request.method} ${request.path}" == "POST /orders/vouchers" ->
                Backend.Reply(200, buildJsonObject { put("vouchers", JsonArray(vouchers[request.text("cardNumber")].orEmpty())) })
            "${request.method} ${request.path}" == "POST /orders/fee" -> fees(account, request)
            "${request.method} ${request.path}" == "POST /orders" -> order(account, request)
            else -> null
        }
    }

    /**
     * Makes the order of a cart of the account's cards at the store: its items checked against the cart, its total the
     * items, the delivery and the service fee less a coupon's discount (the checkout lists other vouchers but takes
     * nothing off for them). Delivery is free under the merchant's rule, else the zone fee the app sends, else the
     * courier's price for the distance. Paid from a wallet, its balance goes down; paid by bank, the order waits,
     * unpaid, at its paymentUrl.
     */
    private fun order(account: Backend.Account, request: Backend.Request): Backend.Reply {
        val storeId = request.text("storeId")
        val items = request.body["items"]?.jsonArray.orEmpty().map { it.jsonObject }
        require(items.isNotEmpty()) { "The order has no items" }
        val (key, cart) = carts.entries.firstOrNull { (key, cart) ->
            key.endsWith("/$storeId") && backend.wallets.byNumber(account, key.substringBefore("/")) != null &&
                items.all { wanted -> cart.any { it.variantId == wanted.text("variantId") } }
        } ?: return backend.error(400, "The items are not in your cart")
        val itemsTotal = items.sumOf { wanted ->
            val item = cart.first { it.variantId == wanted.text("variantId") }
            val quantity = (wanted["quantity"] as? JsonPrimitive)?.intOrNull ?: 0
            require(quantity in 1..item.quantity) { "Not so many ${item.productName}" }
            item.price * quantity
        }
        val number = key.substringBefore("/")
        val orderFee = request.body["orderFee"] as? JsonObject
        val fee = when {
            merchants[number]?.freeShipping == true -> 0.0
            orderFee != null -> orderFee["amount"]?.let { (it as JsonPrimitive).content.toDouble() } ?: 0.0
            else -> (request.body["shipping"] as? JsonObject)?.let { courierPrice(it) } ?: 0.0
        }
        val code = (request.body["voucher"] as? JsonObject)?.text("code")
        val discount = vouchers[number].orEmpty().firstOrNull { it.text("code") == code && it.text("voucherType") == "coupon" }
            ?.let { (it["discount"] as JsonPrimitive).content.toDouble() } ?: 0.0
        val total = itemsTotal + fee + serviceFee - discount
        val payment = request.body["payment"]!!.jsonObject
        val orderId = "O%06d".format(orderSerial.incrementAndGet())
        val paid = payment.text("paymentType") == "wallet"
        if (paid) {
            val card = backend.wallets.byWallet(account, payment.text("walletId")) ?: return backend.error(404, "Wallet not found")
            synchronized(this) {
                if (card.balance < total) return backend.error(400, "Your balance is not enough")
                card.balance -= total
            }
        }
        orders += request.body
        return Backend.Reply(200, buildJsonObject {
            put("data", buildJsonObject {
                put("orderId", orderId)
                put("total", total)
                put("status", if (paid) "paid" else "waiting_payment")
                if (!paid) put("paymentUrl", "${backend.url}pay/$orderId")
            })
        })
    }

    /** The courier's base plus its rate for each whole km (at least one) from the store to the destination "lat,lng". */
    private fun courierPrice(shipping: JsonObject): Double {
        val courier = couriers.firstOrNull { it.code == shipping.text("code") } ?: return 0.0
        val store = stores[shipping.text("originId")] ?: return 0.0
        val (latitude, longitude) = shipping.text("destination").orEmpty().split(",").map { it.toDouble() }
        val a = sin(Math.toRadians(latitude - store.latitude) / 2).pow(2) +
            cos(Math.toRadians(store.latitude)) * cos(Math.toRadians(latitude)) * sin(Math.toRadians(longitude - store.longitude) / 2).pow(2)
        val km = 2 * 6_371.0088 * asin(sqrt(a))
        return courier.base + courier.perKm * max(ceil(km).toInt(), 1)
    }

    /** The order's item lines, checked against the card's cart, with the service fee. */
    private fun fees(account: Backend.Account, request: Backend.Request): Backend.Reply {
        val number = request.text("cardNumber")
        val card = backend.wallets.byNumber(account, number) ?: return backend.error(404, "Card not found")
        val cart = cart(card.number, request.text("type"), request.text("storeId"))
        val items = request.body["items"]?.jsonArray.orEmpty().map { it.jsonObject }
        val lines = items.map { wanted ->
            val item = cart.firstOrNull { it.variantId == wanted.text("variantId") }
                ?: return backend.error(400, "An item is no longer in the cart")
            val quantity = (wanted["quantity"] as? JsonPrimitive)?.intOrNull ?: 0
            require(quantity in 1..item.quantity) { "Not so many ${item.productName}" }
            item to quantity
        }
        return Backend.Reply(200, buildJsonObject {
            put("items", JsonArray(lines.map { (item, quantity) -> line(item.productName, item.price * quantity) }))
            put("fees", JsonArray(if (serviceFee > 0) listOf(line("service_fee", serviceFee)) else emptyList()))
            put("isPickup", stores[request.text("storeId")]?.isDelivery == false)
            put("unitCount", lines.sumOf { it.second })
            put("rule", buildJsonObject { put("isFree", merchants[card.number]?.freeShipping == true) })
        })
    }

    private fun line(name: String, amount: Double) = buildJsonObject {
        put("name", name)
        put("amount", amount)
    }

    private fun item(item: Item) = buildJsonObject {
        put("variantId", item.variantId)
        put("quantity", item.quantity)
        put("price", item.price)
        put("productName", item.productName)
        put("merchant", item.merchant)
        put("note", item.note)
    }

    private fun Backend.Request.text(key: String) = body.text(key)

    private fun JsonObject.text(key: String) = (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.content
}
