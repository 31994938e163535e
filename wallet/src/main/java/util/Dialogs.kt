/*
 * Fragment helpers for user feedback. handleNetworkState passes on only ApiError states and
 * ignores Success and Loading. showInfoDialog shows a one-button dialog.
 */
package util

import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.eldarel.wallet.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import helpers.showErrorDialog
import network.NetworkState

/** An error of the state goes to onError, by default into a dialog; other states do nothing. */
fun Fragment.handleNetworkState(
    state: NetworkState<*>,
    onError: (NetworkState.ApiError?) -> Unit = { it?.let { error -> showErrorDialog(error) } },
) {
    // A caller can pass its own onError to replace the default error dialog.
    if (state is NetworkState.ApiError) onError(state)
}

/** A message with its title and picture; its one button closes it and calls onOk. */
fun Fragment.showInfoDialog(
    desc: String,
    title: String,
    @DrawableRes icon: Int,
    okLabel: String = getString(R.string.ok),
    onOk: () -> Unit,
) {
    // setCancelable(false) stops back presses and outside taps from closing it, so the button, and
    // with it onOk, is the only way out.
    MaterialAlertDialogBuilder(requireContext())
        .setIcon(icon)
        .setTitle(title)
        .setMessage(desc)
        .setCancelable(false)
        .setPositiveButton(okLabel) { _, _ -> onOk() }
        .show()
}
