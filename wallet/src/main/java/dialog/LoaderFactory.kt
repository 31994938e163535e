/*
 * Builds a new spinner dialog on each call; the caller shows it and must dismiss it.
 */
package dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar

/** Makes the loader a screen shows while it waits: a spinner over the screen that the user cannot cancel. */
class LoaderFactory {
    fun create(context: Context): Dialog = Dialog(context).apply {
        setContentView(ProgressBar(context))
        // Back and outside taps cannot close it; only dismiss() does.
        setCancelable(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
