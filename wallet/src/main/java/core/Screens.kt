/*
 * Forwarders: a color lookup through app.core's Context.resolveColor, and API errors shown in the
 * shared message dialog.
 */
package core

import android.content.Context
import androidx.annotation.ColorRes
import androidx.fragment.app.Fragment
import app.core.resolveColor
import com.eldarel.wallet.utils.showMessage

fun resolveColor(context: Context, @ColorRes id: Int): Int = context.resolveColor(id)

/** Why a call failed, in a dialog. */
fun Fragment.showApiError(message: String) = showMessage(message)
