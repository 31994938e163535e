/*
 * The current user is read before anything is cleared, so the result still names who was signed in
 * even when clearing fails. An exception from clearSession or clearCaches becomes a failed
 * LogoutResult carrying its message instead of propagating.
 */
package usecase

import android.content.Context
import app.model.User
import app.repo.user.UserRepo
import helpers.clearSession

/**
 * Ends the session (as clearSession does) and drops the signed-in user's data and caches from the device; with
 * endSession false only the data goes, for a caller that has already ended the session or just set a new one.
 */
class LogoutUseCase(private val userRepo: UserRepo, private val context: Context) {

    /** user is the one that was signed in, message the cause of a failure. */
    data class LogoutResult(val isSuccess: Boolean, val user: User?, val message: String? = null)

    suspend fun logout(endSession: Boolean = true): LogoutResult {
        val user = userRepo.getCurrentUser()
        return try {
            if (endSession) clearSession(context) {}
            userRepo.clearCaches()
            LogoutResult(true, user)
        } catch (e: Exception) {
            LogoutResult(false, user, e.message)
        }
    }
}
