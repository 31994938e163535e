/*
 * Shows a one-button message whose texts and icon a Builder stores in a Bundle, which create sets
 * as the fragment's arguments. Because they are kept in arguments, they are read again when the
 * system recreates the dialog.
 */
package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.annotation.DrawableRes
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** A message with an optional title and icon, and one button that closes it. */
class MessageDialog : DialogFragment() {

    class Builder {
        internal val args = Bundle()

        fun setTitle(title: String) = args.putString(TITLE, title)

        fun setMessage(message: String) = args.putString(MESSAGE, message)

        fun setIcon(@DrawableRes icon: Int) = args.putInt(ICON, icon)

        fun setButton(text: String) = args.putString(BUTTON, text)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws when arguments were never set; create always sets them.
        val args = requireArguments()
        return MaterialAlertDialogBuilder(requireContext())
            .setTitle(args.getString(TITLE))
            .setMessage(args.getString(MESSAGE))
            .setIcon(args.getInt(ICON))
            .setPositiveButton(args.getString(BUTTON), null)
            .create()
    }

    companion object {
        private const val TITLE = "title"
        private const val MESSAGE = "message"
        private const val ICON = "icon"
        private const val BUTTON = "button"

        fun create(build: Builder.() -> Unit): MessageDialog =
            MessageDialog().apply { arguments = Builder().apply(build).args }
    }
}
