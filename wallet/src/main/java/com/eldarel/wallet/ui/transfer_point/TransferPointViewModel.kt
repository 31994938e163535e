/*
 * Holds one point transfer from the sending card to a recipient. At creation it loads the card,
 * then the recipient, and sets them and UiSuccess only when both calls succeed. Each change of
 * amountText is parsed into amountValue and checked against the card wallet's balance into
 * amountStatus. A Ready amount is also sent for conversion, which replaces any earlier call.
 * requestTransfer builds the transfer from the loaded wallets, the amount and noteText, for the
 * caller to send with the PIN.
 */
package com.eldarel.wallet.ui.transfer_point

import android.app.Application
import app.model.User
import app.repo.user.UserRepo
import com.eldarel.common.model.network.request.RequestTransferConversion
import com.eldarel.common.model.network.request.RequestTransferProcess
import com.eldarel.common.model.network.response.ResponseTransferConversion
import com.eldarel.wallet.R
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.datasource.db.cache.entity.Recipient
import flows.collectIn
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import lookup.RecipientLookup.ReceiverIdentity
import network.ApiService
import network.NetworkState
import network.safeApiCall
import state.UiState

/**
 * A transfer of points from one of the user's cards (cardId) to a recipient found by phone number or wallet id
 * (recipient), shared by TransferPointActivity, which waits for loadState, and its screens.
 */
class TransferPointViewModel(
    private val app: Application,
    private val apiService: ApiService,
    userRepo: UserRepo,
    private val cardId: String?,
    private val recipientId: String?,
) : BaseViewModel() {

    enum class TransferAmountState { Idle, Invalid, Ready }

    /**
     * It starts at Loading, so the activity shows its loader at once. load sets it once, to
     * UiSuccess or UiError.
     */
    private val _loadState = MutableStateFlow<UiState<Unit>>(UiState.Loading)
    val loadState: StateFlow<UiState<Unit>> = _loadState

    /**
     * Set only after both load calls succeed, so the screens see the card and the recipient
     * together.
     */
    private val _cardDetail = MutableStateFlow<CardDetail?>(null)
    val cardDetail: StateFlow<CardDetail?> = _cardDetail

    /** The sending card's wallet. */
    private val _transferPoint = MutableStateFlow<CardDetail.Wallet?>(null)
    val transferPoint: StateFlow<CardDetail.Wallet?> = _transferPoint

    private val _recipient = MutableStateFlow<Recipient?>(null)
    val recipient: StateFlow<Recipient?> = _recipient

    /**
     * Plain until load reads the recipient.
     */
    private val _recipientStatus = MutableStateFlow<ReceiverIdentity>(ReceiverIdentity.Plain)
    val recipientStatus: StateFlow<ReceiverIdentity> = _recipientStatus

    /**
     * Eager sharing keeps value current for requestTransfer, which reads it without collecting.
     */
    val user: StateFlow<User?> = userRepo.observeCurrentUserFlow().stateIn(scope, SharingStarted.Eagerly, null)

    /**
     * The form writes amountText, and the init collector derives amountValue from it, so a direct
     * write to amountValue is replaced at the next text change.
     */
    val amountText = MutableStateFlow<String?>(null)
    val amountValue = MutableStateFlow<Double?>(null)
    val noteText = MutableStateFlow<String?>(null)

    /** Each change of the amount's text gives its state, also when the state stays the same. */
    private val _amountStatus = MutableSharedFlow<TransferAmountState>(replay = 1)
    /**
     * A replay of 1 gives a late collector the last state, and isError reads it from replayCache.
     */
    val amountStatus: Flow<TransferAmountState> = _amountStatus

    /** What the recipient gets for a Ready amount; null data for any other amount. */
    private val _conversionState = MutableStateFlow<UiState<ResponseTransferConversion?>>(UiState.UiSuccess(null))
    val conversionState: StateFlow<UiState<ResponseTransferConversion?>> = _conversionState
    /**
     * The running conversion call, cancelled at every text change before a new one starts.
     */
    private var conversion: Job? = null

    init {
        // The collector gets the initial null text at once and emits Idle. An amount checked
        // before the card loads meets a balance of 0 and is Invalid.
        load()
        amountText.collectIn(scope) { updateAmount(it) }
    }

    /**
     * True only when the last emitted state is Invalid; before any emission the cache is empty and
     * this is false.
     */
    fun isError(): Boolean = _amountStatus.replayCache.firstOrNull() == TransferAmountState.Invalid

    /** The user and the transfer that goes to the backend with the user's PIN. */
    fun requestTransfer(callback: (UiState<Pair<User, RequestTransferProcess>>) -> Unit) {
        val user = user.value
        val amount = amountValue.value
        // Only a missing user or a missing amount is rejected here, both with the same no-user
        // message; the amount's range is judged in updateAmount alone.
        if (user == null || amount == null) {
            callback(UiState.UiError(NetworkState.ApiError.ErrorMessage(app.getString(R.string.transfer_no_user))))
            return
        }
        // The wallet ids are null until load succeeds; PinActivity adds the PIN later with copy.
        val request = RequestTransferProcess(transferPoint.value?.walletId, recipient.value?.walletId, amount, noteText.value)
        callback(UiState.UiSuccess(user to request))
    }

    /** The sending card, then the recipient, from the backend. */
    private fun load() = scope.launch {
        // A null cardId or recipientId is sent as an empty string.
        val card = safeApiCall { apiService.getCardDetail(cardId.orEmpty()) }
        if (card !is NetworkState.Success) {
            // A failed card call ends the load before the recipient is asked for; the activity
            // then shows the error and finishes.
            _loadState.value = UiState.UiError(card as NetworkState.ApiError)
            return@launch
        }
        val found = safeApiCall { apiService.getTransferRecipient(cardId.orEmpty(), recipientId.orEmpty()) }
        if (found !is NetworkState.Success) {
            _loadState.value = UiState.UiError(found as NetworkState.ApiError)
            return@launch
        }
        // Nothing is published until both calls succeed, so a failure leaves the card and the
        // recipient null.
        _cardDetail.value = card.data
        _transferPoint.value = card.data.wallet
        _recipient.value = found.data.recipient
        // Only the exact string masked gives Masked; any other or missing identity gives Plain.
        _recipientStatus.value = if (found.data.identity == "masked") ReceiverIdentity.Masked else ReceiverIdentity.Plain
        _loadState.value = UiState.UiSuccess(Unit)
    }

    /** Idle without text; Invalid when the amount is not above 0 or above the balance; else Ready, and converted. */
    private suspend fun updateAmount(text: String?) {
        val amount = text?.toDoubleOrNull()
        amountValue.value = amount
        val status = when {
            text.isNullOrEmpty() -> TransferAmountState.Idle
            // Example with a balance of 50: 0, -3 and 60 are Invalid, while 50 and 12.5 are Ready.
            // With no wallet loaded the balance counts as 0, so any amount is Invalid.
            amount == null || amount <= 0 || amount > (transferPoint.value?.balance ?: 0.0) -> TransferAmountState.Invalid
            else -> TransferAmountState.Ready
        }
        // Emitted before any conversion starts, so the form's state never waits on the network.
        _amountStatus.emit(status)
        // Cancelled on every change, including a change to a non-Ready amount, whose null result
        // then replaces the shown conversion.
        conversion?.cancel()
        if (status != TransferAmountState.Ready || amount == null) {
            _conversionState.value = UiState.UiSuccess(null)
            return
        }
        // Built from the current values, so the answer matches this amount even if the text
        // changes during the call.
        val request = RequestTransferConversion(transferPoint.value?.walletId, recipient.value?.walletId, amount)
        conversion = scope.launch {
            // Loading is never set here, so the previous conversion stays shown until this call
            // answers.
            _conversionState.value = when (val response = safeApiCall { apiService.convertTransferAmount(request) }) {
                is NetworkState.Success -> UiState.UiSuccess(response.data)
                else -> UiState.UiError(response as NetworkState.ApiError)
            }
        }
    }
}
