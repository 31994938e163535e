package com.eldarel.wallet.ui.profile

import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.model.PhoneNumber
import com.eldarel.wallet.ui.profile.biometric.BiometricPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import network.ApiService
import usecase.LogoutUseCase
import app.repo.user.UserRepo

class ProfileViewModel(
    userRepo: UserRepo,
    val retrofitService: ApiService,
    private val logoutUseCase: LogoutUseCase,
    private val biometricPrefs: BiometricPrefs
) : BaseViewModel() {

    val userState = userRepo.observeCurrentUserFlow()
        .stateIn(scope, SharingStarted.Eagerly, null)

    // False when the user has neither a phone number nor an id.
    val biometricEnabledFlow = userState.filterNotNull().map { user ->
        if (user.phone.isNullOrBlank() && user.id.isNullOrBlank()) {
            false
        } else {
            // When only an id is present, an empty phone number is still passed along.
            biometricPrefs.hasPin(PhoneNumber.from(user.phone ?: ""), user.id)
        }
    }

    fun updateBiometricPhone() {
        // This uses the latest snapshot, so before any user arrives it saves an empty number and a
        // null id.
        biometricPrefs.saveInfo(
            PhoneNumber.from(userState.value?.phone ?: ""),
            userState.value?.id
        )
    }

    fun isBiometricAvailable() = biometricPrefs.isBiometricAvailable()

    /** Drops the user's stored biometric PIN, under the key biometricEnabledFlow reads. */
    fun disableBiometric() {
        val user = userState.value ?: return
        biometricPrefs.clearPin(PhoneNumber.from(user.phone ?: ""), user.id)
    }

    fun logOut(callback: (LogoutUseCase.LogoutResult) -> Unit) {
        scope.launch(Dispatchers.IO) {
            // The logout runs on IO; the callback runs on the main thread, where callers touch the UI.
            // Its callers end the session themselves (Log out) or have just set a new one (developer settings).
            val result = logoutUseCase.logout(endSession = false)
            withContext(Dispatchers.Main) { callback(result) }
        }
    }
}
