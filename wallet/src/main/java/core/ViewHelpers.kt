/*
 * Small view and system helpers: a faded look for inactive buttons, a location-enabled check
 * through LocationManagerCompat, and a TextWatcher that reacts only after changes.
 */
package core

import android.content.Context
import android.location.LocationManager
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import androidx.core.location.LocationManagerCompat

object ButtonUtils {
    /** An inactive button looks faded but still takes taps. */
    fun setActive(button: Button, active: Boolean) {
        // isActivated only switches the activated drawable state, and isEnabled is left as it is.
        button.isActivated = active
        button.alpha = if (active) 1f else 0.5f
    }
}

object LocationUtils {
    fun isLocationEnabled(context: Context): Boolean =
        LocationManagerCompat.isLocationEnabled(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
}

object TextWatchers {
    /** A watcher that runs the action after each change. */
    fun afterChanged(action: (Editable?) -> Unit): TextWatcher = object : TextWatcher {
        // The interface requires these two callbacks, and they stay empty.
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) = action(s)
    }
}
