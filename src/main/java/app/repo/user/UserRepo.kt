package app.repo.user

import android.content.Context
import androidx.lifecycle.LiveData
import app.core.toUsersProfileJson
import app.mapper.ProfileMapper
import app.model.User
import result.ApiResult
import com.eldarel.common.model.network.request.UsersProfileRequest
import com.eldarel.common.model.network.response.ResponseGeneralV2
import com.eldarel.common.model.network.response.UserProfileResponse
import com.eldarel.wallet.datasource.db.app.AppDatabase
import com.eldarel.wallet.datasource.db.cache.CacheDatabase
import network.ApiService
import network.NetworkState
import network.safeApiCall
import kotlinx.coroutines.flow.Flow

class UserRepo(
    private val context: Context,
    private val appDatabase: AppDatabase,
    private val cacheDatabase: CacheDatabase,
    private val apiService: ApiService
) {
    /**
     * Clear users caches that allowed to clear after user log out
     */
    fun clearCaches() {
        cacheDatabase.clearAllTables()
        appDatabase.clearAllTables()
    }

    /**
     * Delete user
     */
    suspend fun deleteAccount(): ApiResult<ResponseGeneralV2> {
        // Any state other than Success is cast to NetworkState.ApiError, so another subtype would
        // throw ClassCastException here.
        return when (val state = safeApiCall { apiService.deleteAccount() }) {
            is NetworkState.Success -> ApiResult.Success(state.data)
            else -> ApiResult.ApiError(state as NetworkState.ApiError)
        }
    }

    /**
     * Observe DB stored user
     */
    fun observeCurrentUser(): LiveData<User?> {
        return appDatabase.userDao().observeUser()
    }

    /**
     * Observe DB stored user with flow
     */
    fun observeCurrentUserFlow(): Flow<User?> {
        return appDatabase.userDao().observeUserFlow()
    }

    /**
     * Get DB stored user
     */
    suspend fun getCurrentUser(): User? {
        return appDatabase.userDao().getUser()
    }

    /**
     * Call user profile api and save user to DB
     */
    suspend fun getUserProfile(): ApiResult<User> {
        return when (val response = safeApiCall { apiService.getUserProfile() }) {
            is NetworkState.Success -> {
                val user = ProfileMapper.toUser(response.data.profile)

                // The user is stored before the result is returned, so observers of
                // observeCurrentUser and observeCurrentUserFlow see the fresh profile.
                appDatabase.userDao().saveUser(user)

                ApiResult.Success(user)
            }

            else -> ApiResult.ApiError((response as NetworkState.ApiError))
        }
    }

    /**
     * Update user and save to db
     */
    suspend fun updateUser(request: UsersProfileRequest): NetworkState<UserProfileResponse> {
        // Returns the raw NetworkState rather than ApiResult, so callers handle ApiError themselves.
        val response = safeApiCall { apiService.updateUser(request.toUsersProfileJson(), request = request) }

        // Only a successful response touches the DB; on failure the stored user stays as it was.
        if (response is NetworkState.Success) {
            val userProfile = response.data.profile

            val user = ProfileMapper.toUser(userProfile)

            saveUser(user)
        }

        return response
    }

    /**
     * Send the push notification id to the server
     */
    suspend fun setPushNotificationId() {
        // The result is discarded, so a failed call is not reported to the caller.
        safeApiCall { apiService.setPushNotificationId() }
    }

    suspend fun saveUser(user: User) {
        appDatabase.userDao().saveUser(user)
    }
}
