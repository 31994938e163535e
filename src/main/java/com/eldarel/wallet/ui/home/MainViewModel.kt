/*
 * Loads the user profile and handles biometric-login prompting for the home screen. Each method
 * runs in a coroutine on scope, reads the current user from userRepo, and passes the user's parsed
 * phone number and id to BiometricPrefs. The initialization PIN in BiometricPrefs is shared state:
 * savePinForBiometric copies it into per-user storage, verifyBiometricInitializationPIN checks it
 * with the server, and setBiometricPromptDisplayed can clear it. Clearing it before saving makes
 * the save report an error. Callbacks run on the main thread.
 */
package com.eldarel.wallet.ui.home

import com.eldarel.common.model.network.request.PinCheckRequest
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.model.PhoneNumber
import com.eldarel.wallet.ui.profile.biometric.BiometricPrefs
import core.UserSession
import app.core.toPinCheckJson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.ApiService
import network.NetworkState
import network.safeApiCall
import app.repo.user.UserRepo
import result.ApiResult
import state.UiState

class MainViewModel(
    private val application: TadaApp,
    private val userRepo: UserRepo,
    private val retrofitService: ApiService,
    private val biometricPrefs: BiometricPrefs
) : BaseViewModel() {

    fun getUserProfile() {
        scope.launch(Dispatchers.IO) {
            val result = userRepo.getUserProfile()
            if (result is ApiResult.Success) {
                val user = result.data
                // The session is saved before the push id is registered; a failed result skips
                // both steps.
                UserSession.save(application, user)
                userRepo.setPushNotificationId()
            }
        }
    }

    fun promptUseBiometric(callback: (Boolean) -> Unit): Job {
        return scope.launch(dispatcher) {
            val user = userRepo.getCurrentUser()
            // A missing user or phone passes null arguments instead of skipping the check.
            val shouldPrompt = biometricPrefs.shouldPromptBiometric(user?.phone?.let { PhoneNumber.parse(it) }, user?.id)
            withContext(Dispatchers.Main) {
                callback.invoke(shouldPrompt)
            }
        }
    }

    fun savePinForBiometric(callback: (UiState<Unit>) -> Unit): Job {
        return scope.launch(Dispatchers.IO) {
            val user = userRepo.getCurrentUser()
            val initializationPin = biometricPrefs.getInitializationPin()
            // A null user, or an initialization PIN that is null or blank (for example "  "),
            // yields UiError and saves nothing.
            val state = if (user != null && !initializationPin.isNullOrBlank()) {
                biometricPrefs.savePin(user.phone?.let { PhoneNumber.parse(it) }, user.id, initializationPin)
                UiState.UiSuccess(Unit)
            } else
                UiState.UiError(NetworkState.ApiError.ErrorMessage("Invalid argument"))
            withContext(Dispatchers.Main) {
                callback.invoke(state)
            }
        }
    }

    fun setBiometricPromptDisplayed(resetInitializationPin: Boolean): Job {
        return scope.launch(dispatcher) {
            val user = userRepo.getCurrentUser()
            // The displayed flag is set even when user is null.
            biometricPrefs.setBiometricPromptDisplayed(user?.phone?.let { PhoneNumber.parse(it) }, user?.id, true)
            if (resetInitializationPin)
                biometricPrefs.saveInitializationPin(null)
        }
    }

    fun verifyBiometricInitializationPIN(callback: (Boolean) -> Unit): Job {
        return scope.launch(dispatcher) {
            val requestModel = PinCheckRequest(biometricPrefs.getInitializationPin())
            val response = safeApiCall { retrofitService.checkPin(pinCheckRequest = requestModel.toPinCheckJson(), body = requestModel) }
            // Starts false, so any non-success response or a null result field reports failure.
            var result = false
            if (response is NetworkState.Success)
                result = response.data?.result == true
            withContext(Dispatchers.Main) {
                callback.invoke(result)
            }
        }
    }
}
