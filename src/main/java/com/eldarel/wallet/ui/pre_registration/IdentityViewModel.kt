/*
 * Gives the pre-registration identity screen the current user, a stored "has cards" flag, logout,
 * identity card OCR and identity card image upload. Each async operation runs on Dispatchers.IO in
 * the view model's scope and reports through a callback on Dispatchers.Main, usually sending
 * UiState.Loading first and then one success or error. The upload path saves the image through
 * FileRepository unless it already sits in the app cache, rejects files over 10 MB, uploads, and
 * then waits on the repository's result flow for the first non-Loading result.
 */
package com.eldarel.wallet.ui.pre_registration

import android.content.Context
import android.net.Uri
import androidx.core.net.toFile
import com.eldarel.common.model.network.request.OcrIdentityCardRequest
import com.eldarel.common.model.network.response.OcrIdentityCardResponse
import com.eldarel.wallet.R
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.base.BaseViewModel
import state.UiState
import repository.FileRepository
import repository.FileRepository.ImageResult
import repository.FileRepository.ImageType
import repository.RegistrationRepository
import result.ApiResult
import fileutil.sizeMb
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.NetworkState
import prefs.PreferenceKey
import usecase.LogoutUseCase
import app.model.User
import app.repo.user.UserRepo

class IdentityViewModel(
    context: Context,
    private val logoutUseCase: LogoutUseCase,
    private val registrationRepo: RegistrationRepository,
    private val fileRepo: FileRepository,
    userRepo: UserRepo,
) : BaseViewModel() {
    /**
     * The cast throws ClassCastException at construction if the given context is not a TadaApp, so
     * callers must pass the application context.
     */
    private val tada = context as TadaApp

    /**
     * SharingStarted.Eagerly starts collecting the user flow as soon as the view model is built,
     * so state holds null only until the repository emits a user.
     */
    private val identityState: StateFlow<User?> =
        userRepo.observeCurrentUserFlow()
            .stateIn(scope, SharingStarted.Eagerly, null)

    val state: StateFlow<User?> get() = identityState

    fun hasCards(): Boolean {
        // Returns false when the key has never been written, so a fresh install counts as having
        // no cards.
        return tada.sharedPref.getBoolean(PreferenceKey.IsAlreadyHasCards.toString(), false)
    }

    private fun isCachePath(context: Context, path: String): Boolean {
        // This is a plain substring test, so a path such as "/data/user/0/<package>/cache/img.jpg"
        // matches, and so does any path that contains that text elsewhere.
        return path.contains(context.packageName + File.separator + "cache")
    }

    fun logOut(callback: (LogoutUseCase.LogoutResult) -> Unit) {
        scope.launch(Dispatchers.IO) {
            val result = logoutUseCase.logout()
            // The callback runs on the main thread, where callers touch the UI.
            withContext(Dispatchers.Main) { callback(result) }
        }
    }

    fun ocrIdentityCardImage(
        identityCardImage: String,
        callback: (UiState<OcrIdentityCardResponse>) -> Unit
    ) {
        // A blank image is rejected before anything is launched, so in this case the caller gets
        // only the error and never a Loading state.
        if (identityCardImage.isBlank()) {
            callback.invoke(
                UiState.UiError(
                    NetworkState.ApiError.ErrorMessage("Identity card image not valid")
                )
            )
            return
        }

        callback.invoke(UiState.Loading)
        scope.launch(Dispatchers.IO) {
            val result = registrationRepo.ocrIdentityCard(OcrIdentityCardRequest(identityCardImage))
            withContext(Dispatchers.Main) {
                // The repository call is made on IO, but the result is mapped on Main so that the
                // callback can update views directly.
                when (result) {
                    is ApiResult.Success -> {
                        callback.invoke(UiState.UiSuccess(result.data))
                    }
                    is ApiResult.ApiError -> {
                        callback.invoke(UiState.UiError(result.error))
                    }
                }
            }
        }
    }

    /**
     * The returned Job lets the caller cancel the whole save, check and upload sequence.
     */
    fun processAndUploadImage(
        context: Context,
        imageUri: Uri,
        callback: (UiState<String>) -> Unit
    ): Job {
        return scope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                callback.invoke(UiState.Loading)
            }
            // The !! throws NullPointerException inside the coroutine when the Uri has no path.
            val uriPath = imageUri.path!!
            // Cached files skip both the save step and the size check.
            val fileTemp = if (isCachePath(context, uriPath)) {
                // File path is a cached image, directly upload the file
                imageUri.toFile()
            } else {
                val image = fileRepo.saveImage(context, imageUri)
                val temp = image?.file
                if (temp == null) {
                    withContext(Dispatchers.Main) {
                        callback.invoke(
                            UiState.UiError(
                                NetworkState.ApiError.ErrorMessage("Failed while saving the image")
                            )
                        )
                    }
                    return@launch
                }

                val imageSize = temp.sizeMb()
                val maxSize = 10.0 // mb
                // The negated form also rejects a NaN size. For example, 10.0 MB passes and 10.01
                // MB fails with the image_too_big message.
                if (!(imageSize <= maxSize)) {
                    withContext(Dispatchers.Main) {
                        callback.invoke(
                            UiState.UiError(
                                NetworkState.ApiError.ErrorMessage(
                                    context.getString(R.string.image_too_big)
                                )
                            )
                        )
                    }
                    return@launch
                }
                temp
            }
            fileRepo.uploadImage(context, fileTemp, ImageType.IDENTITY_CARD)
            // Loading emissions from the upload flow are ignored, so the callback sees only the
            // Loading state sent at the start and then one final result.
            val response = fileRepo.uploadResult()
            response.collectLatest {
                if (it is ImageResult.Loading) return@collectLatest
                if (it is ImageResult.Success) {
                    val url = it.url
                    // A Success whose URL is blank is still reported to the caller as an error.
                    if (url.isBlank()) {
                        withContext(Dispatchers.Main) {
                            callback.invoke(
                                UiState.UiError(
                                    NetworkState.ApiError.ErrorMessage("Invalid uploaded image url")
                                )
                            )
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            callback.invoke(
                                UiState.UiSuccess(url)
                            )
                        }
                    }
                } else {
                    // Any result that is neither Loading nor Success counts as an upload failure
                    // and is shown with the generic uploading_file_error message.
                    withContext(Dispatchers.Main) {
                        callback.invoke(
                            UiState.UiError(
                                NetworkState.ApiError.ErrorMessage(
                                    context.getString(R.string.uploading_file_error)
                                )
                            )
                        )
                    }
                }
                // Stop listening once a final upload result has been delivered
                this@launch.coroutineContext.job.cancel()
            }
        }
    }
}
