/*
 * Passes a result back along the navigation back stack.
 */
package extensions

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

/** Hands the value back to the destination before the fragment's, which reads it from its saved state under key. */
fun setNavResult(fragment: Fragment, key: String, value: Any?) {
    // Nothing happens when there is no previous entry.
    fragment.findNavController().previousBackStackEntry?.savedStateHandle?.set(key, value)
}
