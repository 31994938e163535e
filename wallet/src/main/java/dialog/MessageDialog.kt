package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.annotation.DrawableRes
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** A message with an optional title and icon, and one button that closes it. */
class MessageDialog : DialogFragment() {

    fun setTitle(title: String) = put(TITLE, title)

    fun setMessage(message: String) = put(MESSAGE, message)

    fun setIcon(@DrawableRes icon: Int) {
        arguments = (arguments ?: Bundle()).apply { putInt(ICON, icon) }
    }

    fun setButton(text: String) = put(BUTTON, text)

    private fun put(key: String, value: String) {
        arguments = (arguments ?: bundleOf()).apply { putString(key, value) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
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

        fun create(build: MessageDialog.() -> Unit): MessageDialog = MessageDialog().apply(build)
    }
}
