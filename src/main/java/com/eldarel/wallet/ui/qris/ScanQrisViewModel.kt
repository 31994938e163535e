/*
 * Backs a QRIS scan screen: it reads a card number from saved state and keeps that card's detail
 * and the current user as eagerly started state flows. It then sends an inquiry for a scanned code
 * on a background coroutine. The caller gets loading, success or error through a callback, and the
 * last successful response is kept in qrisResponse.
 */
package com.eldarel.wallet.ui.qris

import app.repo.user.UserRepo
import androidx.lifecycle.SavedStateHandle
import com.eldarel.common.model.network.request.InquiryQrisRequest
import com.eldarel.common.model.network.response.InquiryQrisResponse
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.model.ProcessState
import state.UiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import network.NetworkState
import preference.AppUIPref
import repository.CardRepo
import repository.QrisRepo

class ScanQrisViewModel(
    savedStateHandle: SavedStateHandle,
    cardRepo: CardRepo,
    private val qrisRepo: QrisRepo,
    private val appUIPref: AppUIPref,
    userRepo: UserRepo
) : BaseViewModel() {
    /**
     * A missing argument falls back to an empty string instead of failing.
     */
    val cardNumber = savedStateHandle.get<String>("ARG_CARD_NUMBER") ?: ""
    /**
     * Starts eagerly with null, so currentCardDetail stays null until the repository first emits.
     * An inquiry before then reports "Invalid card id".
     */
    val cardDetailFlow = cardRepo.getCardDetailFlow(cardNumber)
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val userFlow = userRepo.observeCurrentUserFlow()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val currentCardDetail: CardDetail?
        get() = cardDetailFlow.value

    val isUiPrefEnabled: Boolean
        get() = appUIPref.isEnabled()

    var stateHolder: QrisStateHolder? = null

    var qrisResponse: InquiryQrisResponse? = null

    fun inquiryQris(
        qrisCode: String,
        callback: (UiState<InquiryQrisResponse>) -> Unit
    ) {
        val cardId = currentCardDetail?.card?.cardId

        // Returns before Loading is sent, so the caller sees only the error.
        if (cardId.isNullOrBlank()) {
            callback.invoke(
                UiState.UiError(NetworkState.ApiError.ErrorMessage("Invalid card id"))
            )
            return
        }

        callback.invoke(UiState.Loading)

        viewModelScope.launch(Dispatchers.Default) {
            // The card id checked above is the one the request is built with.
            val result = qrisRepo.inquiry(
                InquiryQrisRequest(
                    cardId = cardId,
                    data = qrisCode
                )
            )
            // The result is handled on the main dispatcher, so qrisResponse is written and the
            // callback runs there.
            launch(Dispatchers.Main) {
                when (result) {
                    is ProcessState.Success -> {
                        // Stored before the callback runs, so the callback can already read
                        // qrisResponse.
                        qrisResponse = result.data
                        callback.invoke(UiState.UiSuccess(result.data))
                    }

                    else -> {
                        // Any result other than Success is treated as Failed, and its error is
                        // passed on.
                        callback.invoke(UiState.UiError((result as ProcessState.Failed).error))
                    }
                }
            }
        }
    }
}
