/*
 * Holds the edit-profile screen's state and actions. It exposes LiveData for the current user, a
 * chosen birthday, the PIN-check state and the image-upload result. Profile edits go through
 * userRepo on the IO dispatcher and are reported to a caller callback on Main. Language changes
 * skip the repository write path: they call the API directly and save the mapped profile. The PIN
 * check decodes the stored user fields, asks pinRepo, and posts a UserCheckState; forcePinState
 * sets that state directly.
 */
package com.eldarel.wallet.ui.profile.edit

import network.ApiService
import network.NetworkState
import network.safeApiCall
import repository.AuthRepository
import repository.FileRepository
import result.ApiResult
import app.model.User
import usecase.LogoutUseCase
import app.mapper.ProfileMapper
import app.core.ExtraInfoCodec
import app.core.toUsersProfileJson
import app.repo.user.UserRepo
import com.eldarel.common.model.network.request.UsersProfileRequest
import com.eldarel.wallet.base.BaseViewModel

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import java.io.File

class EditProfileViewModel(
    private val userRepo: UserRepo,
    private val pinRepo: AuthRepository,
    private val service: ApiService,
    private val logoutUseCase: LogoutUseCase,
    private val fileRepo: FileRepository,
) : BaseViewModel() {

    /**
     * There is no backing field, so every read calls observeCurrentUser again.
     */
    val userLiveData: LiveData<User?>
        get() = userRepo.observeCurrentUser()

    /**
     * None of these holders is read by the methods here, and updateProfile's photoUrl parameter
     * shadows the field.
     */
    var birthdayValue: String? = null

    @Suppress("MemberVisibilityCanBePrivate")
    data class BirthdayInfo(
        val display: String,
        val value: String
    )

    private val _birthdayInfoLiveData = MutableLiveData<BirthdayInfo>()
    val birthdayInfoLiveData: MutableLiveData<BirthdayInfo>
        get() = _birthdayInfoLiveData

    var profileImageFile: File? = null

    var photoUrl: String? = null

    sealed class UserCheckState {
        object UserIdle : UserCheckState()
        class UserFound(val user: User) : UserCheckState()
        class UserCheckFailed(private val error: NetworkState.ApiError) : UserCheckState()
        class PinRequired(private val user: User) : UserCheckState()
    }

    private val _state: MutableLiveData<UserCheckState> = MutableLiveData()
    val stateLiveData: LiveData<UserCheckState>
        get() = _state

    sealed class NetworkAction {
        object NetworkIdle : NetworkAction()
        class NetworkResultAction(val networkState: NetworkState<*>) : NetworkAction()
    }

    val uploadResult: LiveData<FileRepository.ImageResult> = fileRepo.getUploadResult()

    fun updateProfile(
        fullName: String? = null,
        email: String? = null,
        gender: String? = null,
        birthday: String? = null,
        photoUrl: String? = null,
        action: ((NetworkAction) -> Unit)? = null
    ) {
        // The caller gets NetworkIdle synchronously on the calling thread before any work starts,
        // then one NetworkResultAction later.
        action?.invoke(NetworkAction.NetworkIdle)
        val request = UsersProfileRequest(
            fullName = fullName,
            email = email,
            birthday = birthday,
            gender = gender?.lowercase(),
            imageUrl = photoUrl
        )
        viewModelScope.launch(Dispatchers.IO) {
            val state = userRepo.updateUser(request)
            // This child coroutine moves the callback to Main so it can touch views, while the
            // update itself runs on IO.
            launch(Dispatchers.Main) { action?.invoke(NetworkAction.NetworkResultAction(state)) }
        }
    }

    fun uploadProfileImage(
        context: Context,
        file: File
    ) {
        fileRepo.uploadImage(context, file, FileRepository.ImageType.PROFILE_PICTURE)
    }

    fun checkHasPIN() {
        viewModelScope.launch(Dispatchers.IO) {
            // Once PinRequired is held, repeated checks leave it alone; only forcePinState can
            // replace it.
            if (_state.value is UserCheckState.PinRequired) {
                return@launch
            }
            // With no current user, nothing is posted, so observers keep the previous state.
            val user = userRepo.getCurrentUser() ?: return@launch
            val phone = user.phone?.let { ExtraInfoCodec.decode(it) }
            // the email is only sent along with a phone number
            val email = if (phone != null) user.email?.let { ExtraInfoCodec.decode(it) } else null
            val userName = user.name?.let { ExtraInfoCodec.decode(it) }
            // For example, pinDisabled null with pinCreated true gives PinRequired; pinCreated
            // false or null gives UserFound; pinDisabled true always gives UserIdle.
            when (val pinInfo = pinRepo.getPinInfo(phone, email, userName)) {
                is ApiResult.Success -> {
                    if (pinInfo.data.pinDisabled == true) {
                        _state.postValue(UserCheckState.UserIdle)
                    } else {
                        val isCreated = pinInfo.data.pinCreated == true
                        _state.postValue(
                            if (isCreated) {
                                UserCheckState.PinRequired(user)
                            } else {
                                UserCheckState.UserFound(user)
                            }
                        )
                    }
                }

                else -> {
                    // Every non-Success result is treated as ApiResult.ApiError here.
                    _state.postValue(UserCheckState.UserCheckFailed((pinInfo as ApiResult.ApiError).error))
                }
            }
        }
    }

    fun checkUser(
        language: String
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val user = userRepo.getCurrentUser() ?: return@launch
            // The comparison ignores case, so stored "EN" against "en" sends nothing. A null
            // stored language compares unequal and does send.
            val isLanguageChanged = !user.language.equals(language, ignoreCase = true)

            if (!isLanguageChanged) return@launch


            val request = UsersProfileRequest(
                language = if (isLanguageChanged) language else null
            )
            val response = safeApiCall {
                service.updateUser(request.toUsersProfileJson(), request = request)
            }
            // On failure nothing is saved and nothing is reported to the UI.
            if (response is NetworkState.Success) {
                val updated = ProfileMapper.toUser(response.data.profile)
                userRepo.saveUser(updated)
            }
        }
    }

    fun forcePinState(pinRequired: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            // Unlike checkHasPIN, this overwrites any current state, including PinRequired.
            val user = userRepo.getCurrentUser()
            if (user == null) return@launch
            if (pinRequired) {
                _state.postValue(UserCheckState.PinRequired(user))
            } else if (!pinRequired) {
                _state.postValue(UserCheckState.UserFound(user))
            }
        }
    }

    /**
     * The returned Job lets the caller cancel or join. The callback runs on the IO dispatcher, not
     * Main.
     */
    fun logOut(callback: (LogoutUseCase.LogoutResult) -> Unit): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            val result = logoutUseCase.logout()
            callback(result)
        }
    }

    /**
     * The size cap is 10_000_000 bytes, i.e. 10 MB in decimal units.
     */
    fun prepareImage(
        context: Context,
        bitmap: Bitmap,
        imageSourceUri: Uri?,
    ) = fileRepo.compressImage(
        context = context,
        sourceBitmap = bitmap,
        uri = imageSourceUri,
        maxSizeInBytes = 10_000_000
    )

    /**
     * postValue allows calls from any thread; several posts before the main thread runs deliver
     * only the last.
     */
    fun postBirthdayInfo(display: String, value: String) {
        _birthdayInfoLiveData.postValue(
            BirthdayInfo(display, value)
        )
    }

}
