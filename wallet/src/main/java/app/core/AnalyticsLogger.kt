package app.core

import android.os.Bundle
import android.util.Log
import app.model.User

/**
 * The app's analytics events. The analytics service is not part of this build: as its plain stand-in, each event
 * is written to the log under the tag "Analytics".
 */
class AnalyticsLogger private constructor() {

    /** The values sent with an event. */
    class Params private constructor(val values: Map<String, String?>) {
        companion object {
            fun fromUser(user: User) = Params(mapOf("user_id" to user.id))
        }
    }

    fun logEvent(name: String) = send(name, emptyMap())

    fun logEventWithParams(name: String, params: Params) = send(name, params.values)

    fun logScreen(name: String) = send("screen_view", mapOf("screen_name" to name))

    fun logEvent(name: String, params: Bundle) = send(name, params.toValues())

    fun logScreen(name: String, params: Bundle) = send("screen_view", mapOf("screen_name" to name) + params.toValues())

    @Suppress("DEPRECATION")
    private fun Bundle.toValues(): Map<String, String?> = keySet().associateWith { get(it)?.toString() }

    private fun send(name: String, values: Map<String, String?>) {
        Log.i(TAG, if (values.isEmpty()) name else "$name $values")
    }

    companion object {
        const val TAG = "Analytics"
        private val instance = AnalyticsLogger()

        fun getInstance(): AnalyticsLogger = instance
    }
}
