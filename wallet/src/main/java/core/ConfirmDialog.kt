/*
 * Shows a Material yes/no alert with a fixed confirmation message.
 */
package core

import android.content.Context
import com.eldarel.wallet.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** Asks the user to confirm; onConfirm runs on yes. */
object ConfirmDialog {
    fun show(context: Context, onConfirm: () -> Unit) {
        // No gets no listener, so it only dismisses; yes also dismisses after it runs onConfirm.
        MaterialAlertDialogBuilder(context)
            .setMessage(R.string.confirm_message)
            .setPositiveButton(R.string.yes) { _, _ -> onConfirm() }
            .setNegativeButton(R.string.no, null)
            .show()
    }
}
