/*
 * Saves the session's user as JSON text in the app's shared preferences.
 */
package core

import androidx.core.content.edit
import app.model.User
import com.eldarel.wallet.TadaApp
import json.JsonCodec
import prefs.PreferenceKey

/** The user of the session, kept in the settings until the session is cleared. */
object UserSession {
    fun save(application: TadaApp, user: User) {
        // commit = true writes to disk synchronously on the calling thread before it returns.
        application.sharedPref.edit(commit = true) {
            putString(PreferenceKey.UserSession.toString(), JsonCodec.json().encodeToString(User.serializer(), user))
        }
    }
}
