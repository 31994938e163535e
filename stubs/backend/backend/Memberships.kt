/*
 * Part of the backend stand-in (Backend.kt): the open-membership programs with their application forms, the
 * answers members gave them, the cards and subscriptions they got, the distributors of their cards, the policy
 * pages of the forms, and the regions forms ask for. State in memory.
 */
package backend

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class Memberships(private val backend: Backend) {
    /**
     * questions: the form's rows, in the JSON of the app's FormQuestion. isProgram: an application waits for the
     * merchant's approval, no card is given at once; plans: the subscriptions sold, of which plan is the one offered;
     * wallet: the loyalty program of the program's cards.
     */
    class Program(
        val id: String,
        val name: String,
        val merchant: String,
        val questions: JsonArray,
        val countryCode: String,
        val distributors: List<Distributor>,
        val isProgram: Boolean,
        val isDependent: Boolean,
        val plans: List<Plan>?,
        val plan: Plan?,
        val policy: Policy?,
        val wallet: Wallets.Program,
    )

    class Plan(val id: String, val name: String, val price: Double)

    class Policy(val id: String, val title: String, val url: String)

    class Distributor(val id: String, val name: String, val code: String, val address: String)

    /** type: Countries, Provinces, Cities, Suburbs or Areas; parent: the id of the region it lies in. */
    class Region(val id: String, val type: String, val name: String, val parent: String?, val code: String?)

    private val programs = ConcurrentHashMap<String, Program>()
    private val answers = ConcurrentHashMap<Pair<String, String>, Map<String, String>>()
    private val regions = CopyOnWriteArrayList<Region>()
    private val policies = ConcurrentHashMap<String, Policy>()
    private val cards = ConcurrentHashMap<Pair<String, String>, Wallets.Card>()
    private val applications = ConcurrentHashMap<Pair<String, String>, JsonObject>()
    private val serial = AtomicLong()

    /** The paid subscriptions: the account's id, the plan's and what the payment screen sent. */
    val subscriptions = CopyOnWriteArrayList<Triple<String, String, JsonObject>>()

    fun addProgram(
        name: String,
        merchant: String,
        questions: JsonArray,
        countryCode: String = "ID",
        distributors: List<Distributor> = emptyList(),
        isProgram: Boolean = false,
        isDependent: Boolean = false,
        plans: List<Plan>? = null,
        plan: Plan? = null,
        policy: Policy? = null,
    ): Program = Program(
        "M${serial.incrementAndGet()}", name, merchant, questions, countryCode, distributors,
        isProgram, isDependent, plans, plan, policy, backend.wallets.addProgram(name, "point", 1.0),
    ).also { programs[it.id] = it }

    fun addPlan(name: String, price: Double) = Plan("S${serial.incrementAndGet()}", name, price)

    fun addPolicy(title: String, url: String) = Policy("L${serial.incrementAndGet()}", title, url).also { policies[it.id] = it }

    /** The account's card of the program, if it holds one. */
    fun card(account: Backend.Account, program: Program): Wallets.Card? = cards[account.id to program.id]

    fun giveCard(account: Backend.Account, program: Program): Wallets.Card =
        backend.wallets.addCard(account, program.wallet, 0.0).also { cards[account.id to program.id] = it }

    /** The last CustomerFormRequest that the account sent the program. */
    fun application(account: Backend.Account, program: Program): JsonObject? = applications[account.id to program.id]

    fun addDistributor(name: String, code: String, address: String) = Distributor("D${serial.incrementAndGet()}", name, code, address)

    /** What the account answered the program's questions before, by question code. */
    fun giveAnswers(account: Backend.Account, program: Program, given: Map<String, String>) {
        answers[account.id to program.id] = given
    }

    /** A country's id is its ISO code. */
    fun addRegion(type: String, name: String, parent: Region?, code: String? = null): Region =
        Region(if (type == "Countries") code!! else "R${serial.incrementAndGet()}", type, name, parent?.id, code).also { regions += it }

    /** The reply to a request of this part, or null when the request is not one of its paths. */
    fun reply(account: Backend.Account, request: Backend.Request): Backend.Reply? {
        val path = request.path.trim('/').split("/")
        return when {
            request.method == "GET" && path[0] == "open-memberships" && path.size == 2 -> detail(account, path[1])
            request.method == "POST" && path[0] == "open-memberships" && path.size == 2 -> apply(account, path[1], request.body)
            request.method == "POST" && request.path == "/policy-link" -> policyLink(request)
            request.method == "POST" && request.path == "/subscriptions" -> subscribe(account, request)
            request.method == "GET" && path[0] == "open-memberships" && path.size == 3 && path[2] == "form" -> form(account, path[1])
            request.method == "GET" && path[0] == "distributors" && path.size == 3 && path[2] == "distribution" -> distribution(path[1])
            request.method == "GET" && request.path == "/regions" -> regions(request)
            request.method == "POST" && request.path == "/regions/search" -> search(request)
            else -> null
        }
    }

    private fun detail(account: Backend.Account, id: String): Backend.Reply {
        val program = programs[id] ?: return backend.error(404, "The program was not found")
        return Backend.Reply(200, buildJsonObject {
            put("data", buildJsonObject {
                put("id", program.id)
                put("programName", program.name)
                put("merchant", program.merchant)
                put("isProgram", program.isProgram)
                card(account, program)?.let { put("card", cardJson(it)) }
                program.plans?.let { plans ->
                    put("subscription", buildJsonObject {
                        put("plan", program.plan?.id)
                        put("programs", buildJsonArray {
                            plans.forEach { add(buildJsonObject { put("id", it.id); put("name", it.name); put("price", it.price) }) }
                        })
                    })
                }
                put("giftcardRule", buildJsonObject {
                    put("distributors", buildJsonArray {
                        program.distributors.forEach { add(buildJsonObject { put("id", it.id); put("name", it.name); put("code", it.code) }) }
                    })
                })
            })
        })
    }

    /** The form, with the account's earlier answers and, where it asks for them, the account's name, e-mail and phone. */
    private fun form(account: Backend.Account, id: String): Backend.Reply {
        val program = programs[id] ?: return backend.error(404, "The form was not found")
        val profile = mapOf("name" to account.name, "email" to account.email, "phone" to account.phone)
        return Backend.Reply(200, buildJsonObject {
            put("data", buildJsonObject {
                put("formCode", "F-${program.id}")
                put("formName", program.name)
                put("countryCode", program.countryCode)
                put("isDependent", program.isDependent)
                put("policyId", program.policy?.id)
                put("forms", program.questions)
                put("answers", buildJsonObject {
                    program.questions.forEach { question ->
                        val code = ((question as JsonObject)["code"] ?: question["id"])!!.jsonPrimitive.content
                        (answers[account.id to program.id]?.get(code) ?: profile[code])?.let { put(code, it) }
                    }
                })
            })
        })
    }

    /**
     * POST open-memberships/{id}: an application with the member's answers (a CustomerFormRequest). A card is given
     * at once unless the program approves its members; one card, or one waiting application, per member.
     */
    private fun apply(account: Backend.Account, id: String, customer: JsonObject): Backend.Reply {
        val program = programs[id] ?: return backend.error(404, "The program was not found")
        val refused = when {
            card(account, program) != null -> "You are already a member of ${program.name}"
            program.isProgram && applications.containsKey(account.id to program.id) -> "Your application to ${program.name} is still being reviewed"
            else -> null
        }
        if (refused != null) return Backend.Reply(200, buildJsonObject { put("success", false); put("message", refused) })
        return Backend.Reply(200, buildJsonObject {
            put("success", true)
            if (!program.isProgram) put("data", cardJson(giveCard(account, program)))
        }).also { keepAnswers(account, program, customer) }
    }

    /** POST subscriptions: after the payment, the plan's program gives its card to the member who applied with the form. */
    private fun subscribe(account: Backend.Account, request: Backend.Request): Backend.Reply {
        val planId = (request.body["programId"] as? JsonPrimitive)?.content
        val program = programs.values.firstOrNull { program -> program.plans.orEmpty().any { it.id == planId } }
            ?: return backend.error(404, "The subscription was not found")
        if (card(account, program) != null) {
            return Backend.Reply(200, buildJsonObject { put("success", false); put("message", "You are already a member of ${program.name}") })
        }
        subscriptions += Triple(account.id, planId!!, request.body)
        (request.body["customer"] as? JsonObject)?.let { keepAnswers(account, program, it) }
        return Backend.Reply(200, buildJsonObject { put("success", true); put("data", cardJson(giveCard(account, program))) })
    }

    private fun policyLink(request: Backend.Request): Backend.Reply {
        val policy = policies[(request.body["policyId"] as? JsonPrimitive)?.content] ?: return backend.error(404, "The policy was not found")
        return Backend.Reply(200, buildJsonObject { put("title", policy.title); put("url", policy.url) })
    }

    /** The named answers and the custom fields, by question code, for the form's next opening. */
    private fun keepAnswers(account: Backend.Account, program: Program, customer: JsonObject) {
        val given = customer.filterValues { it is JsonPrimitive && it.isString }.mapValues { it.value.jsonPrimitive.content } +
            (customer["customField"] as? JsonArray).orEmpty().associate {
                it.jsonObject["key"]!!.jsonPrimitive.content to it.jsonObject["value"]!!.jsonPrimitive.content
            }
        answers[account.id to program.id] = given
        applications[account.id to program.id] = customer
    }

    private fun cardJson(card: Wallets.Card) = buildJsonObject { put("cardNo", card.number); put("walletId", card.walletId) }

    private fun distribution(id: String): Backend.Reply {
        val distributor = programs.values.flatMap { it.distributors }.firstOrNull { it.id == id }
            ?: return backend.error(404, "The distributor was not found")
        return Backend.Reply(200, buildJsonObject {
            put("data", buildJsonObject { put("id", distributor.id); put("name", distributor.name); put("address", distributor.address) })
        })
    }

    /** GET regions?type&parent: the regions of the type in the parent (any parent when none is given). */
    private fun regions(request: Backend.Request): Backend.Reply {
        val type = request.query["type"] ?: throw IllegalArgumentException("No region type")
        val parent = request.query["parent"]
        return Backend.Reply(200, buildJsonObject {
            put("data", regionArray(regions.filter { it.type == type && (parent == null || it.parent == parent) }))
        })
    }

    /** POST regions/search: the regions of each type whose names the request gives. */
    private fun search(request: Backend.Request): Backend.Reply = Backend.Reply(200, buildJsonObject {
        mapOf("countries" to "Countries", "provinces" to "Provinces", "cities" to "Cities", "suburbs" to "Suburbs", "areas" to "Areas")
            .forEach { (key, type) ->
                val names = (request.body[key] as? JsonArray).orEmpty().map { it.jsonPrimitive.content.lowercase() }
                put(key, regionArray(regions.filter { it.type == type && it.name.lowercase() in names }))
            }
    })

    private fun regionArray(list: List<Region>) = buildJsonArray {
        list.forEach { region -> add(buildJsonObject { put("id", region.id); put("name", region.name); put("code", region.code) }) }
    }
}
