/*
 * Writes to Android's log at error level, as "event: message".
 */
package core

import android.util.Log

/** Records failures the user does not see: written to the log under the tag "ErrorLogger". */
object ErrorLogger {
    fun log(event: String, message: String) {
        Log.e("ErrorLogger", "$event: $message")
    }
}
