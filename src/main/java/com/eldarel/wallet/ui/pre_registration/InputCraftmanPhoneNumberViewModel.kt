/*
 * Reads a merchant id and a card id from the saved navigation arguments. It exposes the card's
 * details and the current user as state flows that start when the view model is built. It also
 * checks whether a phone number already belongs to a member of that merchant. The check reports
 * through a callback: first loading, then, on the main thread, either profile items mapped from
 * the result or an error. Without a usable merchant id it reports only an error and launches
 * nothing.
 */
package com.eldarel.wallet.ui.pre_registration

import androidx.lifecycle.SavedStateHandle
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.model.PhoneNumber
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import mapper.ProfileMapper
import network.NetworkState
import repository.CardRepository
import repository.RegistrationRepository
import state.ProcessState
import state.UiState
import app.repo.user.UserRepo

class InputCraftmanPhoneNumberViewModel(
    savedStateHandle: SavedStateHandle,
    private val cardRepo: CardRepository,
    userRepo: UserRepo,
    private val registrationRepo: RegistrationRepository,
) : BaseViewModel() {

    /**
     * Null when the argument is missing; checkCraftmanNumber treats null and blank alike as an
     * invalid merchant.
     */
    val merchantId = savedStateHandle.get<String>("ARG_MERCHANT_ID")
    val cardId = savedStateHandle.get<String>("ARG_CARD_ID")

    // Emits nothing when no card id was passed in.
    val cardDetailFlow: StateFlow<CardDetail?> = flowOf(cardId)
        .flatMapLatest { cardId ->
            if (cardId.isNullOrBlank()) emptyFlow() else cardRepo.getCardDetail(cardId)
        }.stateIn(scope, SharingStarted.Eagerly, null)

    /**
     * Holds null until the repository emits a user.
     */
    val userStateFlow =
        userRepo.observeCurrentUserFlow().stateIn(scope, SharingStarted.Eagerly, null)

    fun checkCraftmanNumber(
        phoneNumber: PhoneNumber,
        callback: (UiState<List<ProfileItem>>) -> Unit
    ) {
        // A null or blank id skips this block and falls through to the error callback below.
        merchantId?.takeIf { it.isNotBlank() }?.let { merchantId ->
            callback(UiState.UiLoading)
            scope.launch(Dispatchers.IO) {
                val result =
                    registrationRepo.checkExistingMember(merchantId, phoneNumber.value)
                // The callback runs on the main thread, so callers can update the UI from it.
                withContext(Dispatchers.Main) {
                    // Any result other than Success is cast to Failed, and its error is passed on.
                    callback(
                        when (result) {
                            is ProcessState.Success -> UiState.UiSuccess(
                                ProfileMapper.map(
                                    result.value
                                )
                            )

                            else -> UiState.UiError((result as ProcessState.Failed).error)
                        }
                    )
                }
            }
            // Returning here stops the invalid-merchant error below from also firing after the
            // check has been launched.
            return
        }
        callback(
            UiState.UiError(
                NetworkState.ApiError.ErrorMessage("Invalid merchant")
            )
        )
    }
}
