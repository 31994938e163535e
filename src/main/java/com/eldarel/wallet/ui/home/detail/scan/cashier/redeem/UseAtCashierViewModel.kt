/*
 * Supports redeeming a voucher at a cashier by loading the balances that can pay at a merchant
 * outlet and then turning a chosen balance and PIN into a ready redeem request. loadBalances
 * publishes Loading, then success or error, through the balances LiveData. validateRedeem reports
 * through a callback, first with Validating, then with one of ErrorEvent, LocationMissing or
 * RedeemReady. It only builds the request and never sends it. The outlet, merchant, amount and IP
 * address in the request come from the RedeemInfo in the arguments bundle, and the user comes from
 * userState.
 */
package com.eldarel.wallet.ui.home.detail.scan.cashier.redeem

import app.model.User
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import network.ApiService
import network.NetworkState
import network.safeApiCall
import com.eldarel.common.model.network.request.AdditionalMetadata
import com.eldarel.common.model.network.request.RedeemCashierPinRequest
import com.eldarel.common.model.network.request.RedeemCashierRequest
import com.eldarel.common.model.network.request.RedeemInfoRequest
import com.eldarel.wallet.base.BaseViewModel
import app.core.toRedeemInfoJson
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import location.LocationRepository
import redeem.Balance
import redeem.RedeemInfo
import app.repo.user.UserRepo
import state.UiState

class UseAtCashierViewModel @AssistedInject constructor(
    @Assisted arguments: Bundle?,
    private val network: ApiService,
    private val userRepo: UserRepo,
    private val locRepo: LocationRepository,
) : BaseViewModel() {

    @AssistedFactory
    interface Factory {
        fun create(arguments: Bundle?): UseAtCashierViewModel
    }

    /**
     * Writes happen on the IO dispatcher, so updates go through postValue rather than setValue.
     */
    private val mutableBalances = MutableLiveData<UiState<List<Balance.Item>>>()
    val balances: LiveData<UiState<List<Balance.Item>>> = mutableBalances

    /**
     * This is null when the bundle is null or lacks the key, and every redeem field taken from it
     * is then null too.
     */
    val redeemInfo: RedeemInfo? =
        arguments?.getParcelable("USE-AT-CASHIER-REDEEM")

    /**
     * Eagerly starts collecting when the ViewModel is created, so the value is usually current by
     * the time validateRedeem reads it. It stays null until the first emission, and a null value
     * makes validateRedeem report an error.
     */
    val userState: StateFlow<User?> = userRepo.observeCurrentUserFlow()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * merchantId is sent as the encrypted merchant id, and only the Inventory scope is requested.
     */
    fun loadBalances(merchantId: String, outletId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            mutableBalances.postValue(UiState.Loading)
            val body = RedeemInfoRequest(
                outlet_id = outletId,
                encryptedMerchantId = merchantId,
                scopes = "Inventory"
            )
            // NetworkState outcomes other than Success and ApiError post nothing, so balances
            // stays in Loading.
            when (val response = safeApiCall { network.getRedeemInfo(body.toRedeemInfoJson(), request = body) }) {
                is NetworkState.Success -> {
                    // Only Balance.Item entries are kept, and any other kind that fromResponse
                    // returns is dropped.
                    mutableBalances.postValue(
                        UiState.UiSuccess(
                            Balance.fromResponse(response.data.data).filterIsInstance<Balance.Item>()
                        )
                    )
                }
                is NetworkState.ApiError -> {
                    mutableBalances.postValue(UiState.UiError(response))
                }
                else -> Unit
            }
        }
    }

    fun validateRedeem(
        pin: String,
        item: Balance.Item,
        callback: (RedeemEvent) -> Unit
    ) {
        // This runs synchronously on the caller's thread before the coroutine starts, and every
        // later event is switched back to Main.
        callback.invoke(RedeemEvent.Validating)
        viewModelScope.launch(Dispatchers.IO) {
            val userInfo = userState.value
            if (userInfo == null) {
                withContext(Dispatchers.Main) {
                    callback.invoke(
                        RedeemEvent.ErrorEvent(
                            NetworkState.ApiError.ErrorMessage("Invalid argument")
                        )
                    )
                }
                return@launch
            }
            // A failed location fetch or a null location both give a null coordinate, which leads
            // to LocationMissing instead of a request.
            val coordinate =
                (locRepo.fetchLocation(false) as? LocationRepository.Result.Success)?.location()
                    ?.run {
                        AdditionalMetadata(
                            latitude = latitude,
                            longitude = longitude
                        )
                    }
            if (coordinate == null) {
                withContext(Dispatchers.Main) {
                    callback.invoke(RedeemEvent.LocationMissing)
                }
            } else {
                withContext(Dispatchers.Main) {
                    // A Wallet item pays as "wallet" with its walletId. Any other item pays as
                    // "balance" with a null walletId.
                    callback.invoke(
                        RedeemEvent.RedeemReady(
                            user = userInfo,
                            request = RedeemCashierPinRequest(
                                data = RedeemCashierRequest(
                                    outlet_id = redeemInfo?.outletId,
                                    encryptedMerchantId = redeemInfo?.encryptedMerchantId,
                                    amount = redeemInfo?.amount,
                                    voucherPIN = pin,
                                    ipAddress = redeemInfo?.ipAddress,
                                    paymentType = if (item is Balance.Item.Wallet) "wallet" else "balance",
                                    walletId = if (item is Balance.Item.Wallet) item.walletId else null,
                                    additional_metadata = coordinate
                                )
                            )
                        )
                    )
                }
            }
        }
    }

    /**
     * Each validateRedeem call emits Validating first and then ends with exactly one of the other
     * three events.
     */
    sealed class RedeemEvent {
        object Validating : RedeemEvent()
        object LocationMissing : RedeemEvent()
        class ErrorEvent(val error: NetworkState.ApiError) : RedeemEvent()
        class RedeemReady(
            val user: User,
            val request: RedeemCashierPinRequest
        ) : RedeemEvent()
    }
}
