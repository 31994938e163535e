/*
 * Part of the backend stand-in (Backend.kt): the open-membership programs with their application forms, the
 * answers members gave them, the distributors of their cards, and the regions forms ask for. State in memory.
 */
package backend

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class Memberships(private val backend: Backend) {
    /** questions: the form's rows, in the JSON of the app's FormQuestion. */
    class Program(
        val id: String,
        val name: String,
        val merchant: String,
        val questions: JsonArray,
        val countryCode: String,
        val distributors: List<Distributor>,
    )

    class Distributor(val id: String, val name: String, val code: String, val address: String)

    /** type: Countries, Provinces, Cities, Suburbs or Areas; parent: the id of the region it lies in. */
    class Region(val id: String, val type: String, val name: String, val parent: String?, val code: String?)

    private val programs = ConcurrentHashMap<String, Program>()
    private val answers = ConcurrentHashMap<Pair<String, String>, Map<String, String>>()
    private val regions = CopyOnWriteArrayList<Region>()
    private val serial = AtomicLong()

    fun addProgram(
        name: String,
        merchant: String,
        questions: JsonArray,
        countryCode: String = "ID",
        distributors: List<Distributor> = emptyList(),
    ): Program = Program("M${serial.incrementAndGet()}", name, merchant, questions, countryCode, distributors)
        .also { programs[it.id] = it }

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
            request.method == "GET" && path[0] == "open-memberships" && path.size == 2 -> detail(path[1])
            request.method == "GET" && path[0] == "open-memberships" && path.size == 3 && path[2] == "form" -> form(account, path[1])
            request.method == "GET" && path[0] == "distributors" && path.size == 3 && path[2] == "distribution" -> distribution(path[1])
            request.method == "GET" && request.path == "/regions" -> regions(request)
            request.method == "POST" && request.path == "/regions/search" -> search(request)
            else -> null
        }
    }

    private fun detail(id: String): Backend.Reply {
        val program = programs[id] ?: return backend.error(404, "The program was not found")
        return Backend.Reply(200, buildJsonObject {
            put("data", buildJsonObject {
                put("id", program.id)
                put("programName", program.name)
                put("merchant", program.merchant)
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
