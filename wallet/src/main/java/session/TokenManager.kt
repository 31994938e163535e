/*
 * Reads the session token from the SharedPreferences given to init. Before init, prefs is null, so
 * isLoggedIn is false and every caller counts as a guest; a blank token also counts as signed out.
 */
package session

import android.content.SharedPreferences
import prefs.PreferenceKey

/** The session token of the app's settings, which TadaApp hands on when it starts. */
object TokenManager {
    private var prefs: SharedPreferences? = null

    fun init(sharedPref: SharedPreferences) {
        prefs = sharedPref
    }

    /** A user is signed in while a session token is stored. */
    fun isLoggedIn(): Boolean = !prefs?.getString(PreferenceKey.TokenJWT.toString(), null).isNullOrBlank()

    /** A guest uses the app without signing in. */
    fun isGuestUser(): Boolean = !isLoggedIn()
}
