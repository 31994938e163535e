/*
 * Part of the backend stand-in (Backend.kt): the loyalty programs, the users' cards with their wallets, and the
 * transfer of points between wallets, converted through the programs' rates. State in memory.
 */
package backend

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.floor
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.put

class Wallets(private val backend: Backend) {
    /** unit: "point", "stamp" or "currency"; rate: what one unit is worth, which conversions go through. */
    class Program(val id: String, val code: String, val name: String, val unit: String, val rate: Double)

    class Card(
        val id: String,
        val number: String,
        val account: Backend.Account,
        val program: Program,
        val walletId: String,
        var balance: Double,
    )

    private val cards = CopyOnWriteArrayList<Card>()
    private val serial = AtomicLong()

    fun addProgram(name: String, unit: String, rate: Double): Program {
        val id = serial.incrementAndGet()
        return Program("P$id", name.uppercase().replace(" ", "_"), name, unit, rate)
    }

    fun addCard(account: Backend.Account, program: Program, balance: Double): Card {
        val id = serial.incrementAndGet()
        return Card("C$id", "88%014d".format(id), account, program, "%012d".format(100_000_000_000 + id), balance)
            .also { cards += it }
    }

    /** GET cards/detail?cardId: one of the account's cards, by its id, its wallet's or its number, or its card of the program of that id. */
    fun cardDetail(account: Backend.Account, request: Backend.Request): Backend.Reply {
        val id = request.query["cardId"]
        val card = ownCard(account, id) ?: cards.firstOrNull { it.account == account && it.walletId == id } ?: byNumber(account, id)
            ?: cards.firstOrNull { it.account == account && it.program.id == id }
            ?: return backend.error(404, "Card not found")
        return Backend.Reply(200, detail(card))
    }

    /** One of the account's cards by its wallet's id. */
    fun byWallet(account: Backend.Account, walletId: String?) = cards.firstOrNull { it.walletId == walletId && it.account == account }

    /** One of the account's cards by its number. */
    fun byNumber(account: Backend.Account, number: String?) = cards.firstOrNull { it.number == number && it.account == account }

    /** With what the catalog adds: the card's merchant and delivery rule. */
    fun detail(card: Card) = JsonObject(buildJsonObject {
        put("card", buildJsonObject {
            put("cardId", card.id)
            put("number", card.number)
        })
        put("program", buildJsonObject {
            put("id", card.program.id)
            put("code", card.program.code)
            put("name", card.program.name)
        })
        put("wallet", wallet(card))
    } + backend.catalog.cardExtras(card))

    /**
     * GET transfer/recipient?cardId&recipient: another user's card found by their phone number ("plain": the sender
     * knows it) or by its wallet id ("masked": their phone is not shown in full), in the program of the sender's card
     * where they have one.
     */
    fun recipient(account: Backend.Account, request: Backend.Request): Backend.Reply {
        val own = ownCard(account, request.query["cardId"]) ?: return backend.error(404, "Card not found")
        val wanted = request.query["recipient"].orEmpty()
        val byPhone = cards.filter { it.account != account && digits(it.account.phone) == digits(wanted) && wanted.isNotBlank() }
        val found = byPhone.ifEmpty { cards.filter { it.account != account && it.walletId == wanted } }
        val card = found.firstOrNull { it.program == own.program } ?: found.firstOrNull()
            ?: return backend.error(404, "Recipient not found")
        return Backend.Reply(200, buildJsonObject {
            put("recipient", buildJsonObject {
                put("name", card.account.name)
                put("phone", card.account.phone)
                put("accountNumber", card.walletId)
                put("walletId", card.walletId)
                put("programName", card.program.name)
                put("receiverId", card.account.id)
            })
            put("identity", if (byPhone.isEmpty()) "masked" else "plain")
        })
    }

    /** POST transfer/conversion: what the receiving wallet gets for the amount. */
    fun conversion(request: Backend.Request): Backend.Reply {
        val (sender, receiver) = wallets(request)
        val amount = amount(request)
        return Backend.Reply(200, buildJsonObject {
            put("amount", convert(amount, sender, receiver))
            put("isPoint", receiver.program.unit == "point")
            put("isStamp", receiver.program.unit == "stamp")
        })
    }

    /** POST transfer/process: with the PIN of the sender, moves the amount and adds its conversion to the receiver. */
    fun transfer(account: Backend.Account, request: Backend.Request): Backend.Reply {
        val (sender, receiver) = wallets(request)
        val amount = amount(request)
        if (sender.account != account) return backend.error(403, "This wallet is not yours")
        if ((request.body["pin"] as? JsonPrimitive)?.content != account.pin) return backend.error(400, "Wrong PIN")
        if (sender == receiver) return backend.error(400, "Choose another recipient")
        val received = synchronized(this) {
            if (amount > sender.balance) return backend.error(400, "Your balance is not enough")
            sender.balance -= amount
            convert(amount, sender, receiver).also { receiver.balance += it }
        }
        return Backend.Reply(200, buildJsonObject {
            put("transactionId", "T%08d".format(serial.incrementAndGet()))
            put("amount", amount)
            put("receivedAmount", received)
            put("note", (request.body["note"] as? JsonPrimitive)?.content)
            put("isPoint", sender.program.unit == "point")
            put("isStamp", sender.program.unit == "stamp")
            put("recipient", buildJsonObject {
                put("name", receiver.account.name)
                put("phone", receiver.account.phone)
                put("walletId", receiver.walletId)
                put("programName", receiver.program.name)
            })
        })
    }

    private fun ownCard(account: Backend.Account, cardId: String?) = cards.firstOrNull { it.id == cardId && it.account == account }

    private fun wallet(card: Card) = buildJsonObject {
        put("walletId", card.walletId)
        put("balance", card.balance)
        put("isPoint", card.program.unit == "point")
        put("isStamp", card.program.unit == "stamp")
    }

    private fun wallets(request: Backend.Request): Pair<Card, Card> {
        fun find(key: String) = (request.body[key] as? JsonPrimitive)?.content
            .let { id -> cards.firstOrNull { it.walletId == id } } ?: throw IllegalArgumentException("No wallet $key")
        return find("senderWalletId") to find("receiverWalletId")
    }

    private fun amount(request: Backend.Request): Double {
        val amount = (request.body["amount"] as? JsonPrimitive)?.doubleOrNull
        require(amount != null && amount > 0) { "The amount must be above 0" }
        return amount
    }

    /** Through the programs' rates, rounded down to two decimals. */
    private fun convert(amount: Double, from: Card, to: Card) = floor(amount * from.program.rate / to.program.rate * 100) / 100

    /** The digits of a phone number in their international form: 0812... and +62812... are one number. */
    private fun digits(phone: String?) = phone.orEmpty().filter { it.isDigit() }.replaceFirst(Regex("^0"), "62")
}
