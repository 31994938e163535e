/*
 * Ends a session and shows the messages of failed calls.
 */
package helpers

import android.content.Context
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import com.eldarel.wallet.R
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.utils.showMessage
import network.NetworkState
import prefs.PreferenceKey

/** Ends the session on this device: its token and stored user go, then onCleared runs. */
fun clearSession(context: Context, onCleared: () -> Unit) {
    (context.applicationContext as TadaApp).sharedPref.edit(commit = true) {
        // This is the token ApiClient sends with each request; once it is removed, requests go out
        // without one. commit = true writes before onCleared runs.
        remove(PreferenceKey.TokenJWT.toString())
        remove(PreferenceKey.UserSession.toString())
    }
    onCleared()
}

/** Shows the message of a failed call. */
fun showError(fragment: Fragment, state: NetworkState<*>) {
    // Any state that is not an ApiError shows the general error text.
    val message = (state as? NetworkState.ApiError)?.message ?: fragment.getString(R.string.general_error)
    fragment.showMessage(message)
}

/** The error's message, as showError(fragment, state) shows it. */
fun Fragment.showError(error: NetworkState.ApiError) = showError(this, error)
