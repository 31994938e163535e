/*
 * Holds the app's one Json instance and turns loose Kotlin values into JSON trees.
 */
package json

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * The one Json configuration of the app: backend bodies, stored records and request texts.
 */
object JsonCodec {
    private val json = Json {
        // Backend fields the models lack are skipped rather than failing decoding.
        ignoreUnknownKeys = true
        // Null properties are left out when encoding, and absent nullable ones decode as null.
        explicitNulls = false
    }

    fun json(): Json = json

    /** A plain value (text, number, true/false, list, map) as JSON; anything else as its text. */
    fun toJsonElement(value: Any?): JsonElement = when (value) {
        // Map keys become their text, so mapOf(1 to true) gives {"1":true}; strings and other
        // types fall to else.
        null -> JsonNull
        is JsonElement -> value
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        is List<*> -> JsonArray(value.map { toJsonElement(it) })
        is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to toJsonElement(it.value) })
        else -> JsonPrimitive(value.toString())
    }
}
