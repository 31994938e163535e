package helpers

import androidx.fragment.app.Fragment
import com.eldarel.wallet.utils.showMessage
import network.NetworkState

/** The error's message in a dialog. */
fun Fragment.showErrorDialog(error: NetworkState.ApiError) = showMessage(error.message)
