package app.core

import androidx.fragment.app.Fragment
import com.eldarel.wallet.R
import com.google.android.material.snackbar.Snackbar
import network.NetworkState

object ErrorDialogHelper {
    /** The error's message in a snackbar, which onSnack gets to dismiss it later. */
    fun showError(fragment: Fragment, error: NetworkState.ApiError, onSnack: (Snackbar) -> Unit = {}) {
        val snackbar = Snackbar.make(fragment.requireView(), error.message, Snackbar.LENGTH_INDEFINITE)
        snackbar.show()
        onSnack(snackbar)
    }

    /** A message of the app's own, or the general one when there is none. */
    fun showError(fragment: Fragment, message: String?) =
        showError(fragment, NetworkState.ApiError.ErrorMessage(message ?: fragment.getString(R.string.general_error)))
}
