package json

import kotlinx.serialization.json.Json

/**
 * The one Json configuration of the app: backend bodies, stored records and request texts.
 */
object JsonCodec {
    private val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    }

    fun json(): Json = json
}
