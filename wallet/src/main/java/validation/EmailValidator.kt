/*
 * Null or blank input fails before Android's EMAIL_ADDRESS pattern runs.
 */
package validation

import android.util.Patterns

object EmailValidator {
    fun isValid(email: String?): Boolean = !email.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
