package helpers

import androidx.fragment.app.Fragment
import com.eldarel.wallet.R
import com.eldarel.wallet.utils.showMessage
import network.NetworkState

/** The error's message in a dialog; without one, that something went wrong. */
fun Fragment.showErrorDialog(error: NetworkState.ApiError) =
    showMessage(error.message.ifBlank { getString(R.string.something_went_wrong) })
