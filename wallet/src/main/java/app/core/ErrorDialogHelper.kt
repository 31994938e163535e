/*
 * Routes an API error to one of two displays: the shared showErrorDialog helper when no onSnack is
 * given, otherwise a snackbar; the String overload always takes the dialog path.
 */
package app.core

import androidx.fragment.app.Fragment
import com.eldarel.wallet.R
import com.google.android.material.snackbar.Snackbar
import helpers.showErrorDialog
import network.NetworkState

object ErrorDialogHelper {
    /** The error's message in a dialog; a caller that dismisses it later gets a snackbar through onSnack. */
    fun showError(fragment: Fragment, error: NetworkState.ApiError, onSnack: ((Snackbar) -> Unit)? = null) {
        if (onSnack == null) return fragment.showErrorDialog(error)
        // requireView throws while the fragment has no view, and LENGTH_INDEFINITE keeps the
        // snackbar up until its holder dismisses it.
        val snackbar = Snackbar.make(fragment.requireView(), error.message, Snackbar.LENGTH_INDEFINITE)
        snackbar.show()
        onSnack(snackbar)
    }

    /** A message of the app's own, or the general one when there is none. */
    fun showError(fragment: Fragment, message: String?) =
        showError(fragment, NetworkState.ApiError.ErrorMessage(message ?: fragment.getString(R.string.general_error)))
}
