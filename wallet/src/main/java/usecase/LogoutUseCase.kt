package usecase

import app.model.User
import app.repo.user.UserRepo

/** Drops the signed-in user's data and caches from the device. */
class LogoutUseCase(private val userRepo: UserRepo) {

    /** user is the one that was signed in, message the cause of a failure. */
    data class LogoutResult(val isSuccess: Boolean, val user: User?, val message: String? = null)

    suspend fun logout(): LogoutResult {
        val user = userRepo.getCurrentUser()
        return try {
            userRepo.clearCaches()
            LogoutResult(true, user)
        } catch (e: Exception) {
            LogoutResult(false, user, e.message)
        }
    }
}
