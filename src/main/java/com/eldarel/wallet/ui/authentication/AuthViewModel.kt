/*
 * ViewModel behind the sign-in screens: it keeps the phone number and token as state flows that
 * become the defaults for checkPin, and exposes the current user as an eagerly shared StateFlow.
 * OTP login, OTP request and profile fetch are passed to OtpLoginUseCase along with this
 * ViewModel's scope. For the work it launches itself, it runs on Dispatchers.Default and delivers
 * callbacks on Main. Logging out clears the token, caches, session table, stored initialization
 * PIN and interceptor state in one coroutine.
 */
package com.eldarel.wallet.ui.authentication

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import appstate.CheckAppStateUseCase
import banner.BannerListener
import com.eldarel.common.model.network.response.CheckLockResponse
import com.eldarel.common.model.network.response.PinInfoResponse
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.db.app.AppDatabase
import com.eldarel.wallet.model.PhoneNumber
import com.eldarel.wallet.ui.authentication.model.LoginRequest
import com.eldarel.wallet.ui.profile.biometric.BiometricPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import login.OtpLoginUseCase
import network.ApiService
import network.AuthInterceptor
import prefs.PreferenceKey
import remote.ApiCall
import repository.AuthRepository
import repository.SessionRepository
import result.AppState
import result.LoginResult
import result.OtpResult
import result.ProfileResult
import result.ApiResult
import state.UiState
import token.TokenManager
import app.repo.user.UserRepo
import app.core.DensityUtils
import util.SessionCleaner

class AuthViewModel(
    appDb: AppDatabase,
    private val application: TadaApp,
    private val service: ApiService,
    private val sessionRepo: SessionRepository,
    private val userRepo: UserRepo,
    private val pinRepo: AuthRepository,
    private val authInterceptor: AuthInterceptor,
    private val otpLoginUseCase: OtpLoginUseCase,
    private val checkAppStateUseCase: CheckAppStateUseCase,
    private val biometricPrefs: BiometricPrefs,
) : BaseViewModel(), BannerListener {

    override val database: AppDatabase = appDb
    /**
     * viewModelScope cancels its coroutines when the ViewModel is cleared, so pending callbacks
     * launched here may never fire.
     */
    override val scope: CoroutineScope = viewModelScope

    /**
     * Stays null until a screen sets it; checkPin reads the value current at call time as its
     * default arguments.
     */
    val phoneNumberFlow = MutableStateFlow<PhoneNumber?>(null)
    val tokenFlow = MutableStateFlow<String?>(null)

    private val preferences: SharedPreferences = application.sharedPref

    val messageLiveData = MutableLiveData<String>()

    /**
     * Eagerly starts collecting at construction, so the value is null until the repository emits
     * its first user.
     */
    val state = userRepo
        .observeCurrentUserFlow()
        .stateIn(scope, SharingStarted.Eagerly, null)

    init {
        // Fire-and-forget: construction does not wait for the session to start, so nothing here
        // can assume it has started.
        scope.launch(Dispatchers.Default) {
            sessionRepo.start()
        }
    }

    fun getRemainingTime(): Long = otpLoginUseCase.remainingTime()

    /**
     * Returns false when the key has never been written.
     */
    fun getDevMode(): Boolean {
        return preferences.getBoolean(PreferenceKey.DevMode.toString(), false)
    }

    fun isOtpValid(): Boolean = otpLoginUseCase.isValid()
    fun getLoginRequest(): LoginRequest = LoginRequest.create(otpLoginUseCase.loginData())

    //region Authentication Flow
    fun logOut(callback: (Boolean, String?) -> Unit) {
        scope.launch(Dispatchers.Default) {
            try {
                val preferences: SharedPreferences = application.sharedPref
                val editor = preferences.edit()
                // Writing null for a key is the same as removing it; apply updates memory at once
                // and writes to disk later.
                editor.putString(PreferenceKey.TokenJWT.toString(), null)
                TokenManager.clear()
                editor.apply()
                userRepo.clearCaches()
                // Clear local database state
                database.sessionDao().clear()
                // Clear saved initialization PIN
                biometricPrefs.saveInitializationPin(null)

                // Reset interceptor state
                authInterceptor.reset()

                // Runs only if every earlier step succeeded; an exception skips the remaining
                // steps and does not undo the earlier ones.
                SessionCleaner.clear(application, null)
                // Deliver the result on the main thread
                launch(Dispatchers.Main) {
                    // Success reports an empty string, not null, as the message.
                    callback.invoke(true, "")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // The exception message may itself be null.
                launch(Dispatchers.Main) {
                    callback.invoke(false, e.message)
                }
            }
        }
    }

    fun login(loginRequest: LoginRequest, callback: (LoginResult) -> Unit) {
        return otpLoginUseCase.login(scope, loginRequest, DensityUtils.getDeviceId(application), callback)
    }

    fun requestOtp(otpToken: String, callback: (OtpResult) -> Unit) {
        otpLoginUseCase.requestOtp(scope, otpToken, true, callback)
    }

    fun checkAppState(callback: (AppState) -> Unit) {
        scope.launch(Dispatchers.Default) {
            val appState = checkAppStateUseCase.check()
            withContext(Dispatchers.Main) {
                callback.invoke(appState)
            }
        }
    }

    /**
     * Each default is read from the flows when called, so any of them can be null if the flows
     * were never set.
     */
    fun checkPin(
        token: String? = tokenFlow.value,
        phoneCode: String? = phoneNumberFlow.value?.code,
        phoneNumber: String? = phoneNumberFlow.value?.number,
        callback: (UiState<PinInfoResponse>) -> Unit
    ) {
        // Loading is delivered at once on the caller's thread, before the request is launched.
        callback.invoke(UiState.Loading)
        scope.launch(Dispatchers.Default) {
            val apiResult = pinRepo.checkPin(phoneCode, phoneNumber, token)
            withContext(Dispatchers.Main) {
                // Any result other than Success is handled as an ApiError, and its error goes into
                // UiState.Error.
                val uiState: UiState<PinInfoResponse> = when (apiResult) {
                    is ApiResult.Success -> UiState.Success(apiResult.data)
                    else -> UiState.Error((apiResult as ApiResult.ApiError).error)
                }
                callback.invoke(uiState)
            }
        }
    }

    /**
     * Only builds the wrapper; the checkLock request runs when the ApiCall is executed.
     */
    fun checkUserIsLock(): ApiCall<CheckLockResponse> = ApiCall {
        service.checkLock()
    }

    fun resetDevSettings() {
        val editor = preferences.edit()
        editor.putBoolean(PreferenceKey.DevMode.toString(), false)
        editor.remove(PreferenceKey.DevUrl.toString())
        editor.remove(PreferenceKey.DevBasic.toString())
        editor.remove(PreferenceKey.DevDeviceId.toString())
        // DevMode is both set and removed in the same edit; either way getDevMode then returns
        // false.
        editor.remove(PreferenceKey.DevMode.toString())
        // commit writes to disk synchronously and blocks the calling thread until the reset is
        // saved.
        editor.commit()
    }

    fun fetchProfile(callback: (ProfileResult) -> Unit) {
        otpLoginUseCase.fetchProfile(scope, callback)
    }
    //endregion
}
