/*
 * Handles scanning a point-of-sale QR code for a card and reports each stage through a callback
 * the caller supplies. The view model keeps the latest card detail from the repository passed to
 * its factory. scanPosQR needs that card detail and a device location. It signals scanning,
 * fetches the location on the IO dispatcher, then calls the QR scan repository with the location
 * as metadata. The outcome is posted back on the main dispatcher as a no-location, error or
 * success event.
 */
package com.eldarel.wallet.ui.home.detail.scan.receipt

import app.model.User
import network.NetworkState
import repository.CardDetailRepository
import repository.LocationRepository
import repository.QrScanRepository
import result.ApiResult
import domain.ScanInput
import domain.ScanResult
import domain.ScanResultMapper
import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import com.eldarel.common.model.network.request.AdditionalMetadata
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.db.app.AppDatabase
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The card detail repository comes through the assisted factory instead of the injection graph, so
 * whoever creates the view model picks which repository feeds it.
 */
@HiltViewModel(assistedFactory = ScanReceiptViewModel.Factory::class)
class ScanReceiptViewModel @AssistedInject constructor(
    @Assisted cardDetailRepo: CardDetailRepository,
    savedStateHandle: SavedStateHandle,
    private val locationRepo: LocationRepository,
    private val repository: QrScanRepository,
    db: AppDatabase
) : BaseViewModel() {

    /**
     * ScanningEvent is sent when a scan starts, and the other three events report how that scan
     * ended.
     */
    sealed class ScanEvent {
        object ScanningEvent : ScanEvent()
        class ErrorEvent(val error: NetworkState.ApiError) : ScanEvent()
        object NoLocationEvent : ScanEvent()
        class SuccessEvent(val result: ScanResult) : ScanEvent()
    }

    /**
     * May be null when the argument is absent; it is sent to scanPosQr together with the loaded
     * card detail's own number.
     */
    private val cardNumber: String? = savedStateHandle["card_number"]
    /**
     * Comparing with true turns a missing argument, which reads as null, into false.
     */
    private val isProminentScanToEarn: Boolean = savedStateHandle.get<Boolean>("is_prominent_scan_to_earn") == true
    /**
     * Lazily starts collecting on first use and holds null until the repository emits, so scans
     * made before then do nothing.
     */
    private val cardDetailFlow :StateFlow<CardDetail?> = cardDetailRepo.cardDetail.stateIn(viewModelScope, SharingStarted.Lazily, null)
    private val userLive :LiveData<User?> = db.userDao().getUser()
    val cardDetail: StateFlow<CardDetail?>
        get() = cardDetailFlow

    @AssistedFactory
    interface Factory {
        fun create(cardDetailRepo: CardDetailRepository): ScanReceiptViewModel
    }

    fun scanPosQR(input: ScanInput, callback: (ScanEvent) -> Unit) {
        // With no card detail loaded yet, the method returns without calling the callback at all,
        // not even with ScanningEvent.
        val cardDetail = cardDetailFlow.value ?: return
        callback(ScanEvent.ScanningEvent)
        viewModelScope.launch(Dispatchers.IO) {
            val locationResult = locationRepo.getLocation(false)
            // Metadata exists only for a Success result that carries a location; any other result
            // or a null location leaves it null.
            val metadata =
                (locationResult as? LocationRepository.LocationResult.Success)?.location
                    ?.let {
                        AdditionalMetadata(
                            lat = it.latitude,
                            lng = it.longitude
                        )
                    }

            if (metadata == null) {
                // Callbacks are switched to the main dispatcher so the caller receives every event
                // on the main thread.
                launch(Dispatchers.Main) { callback(ScanEvent.NoLocationEvent) }
                return@launch
            }

            // Uses the card detail captured before the coroutine started, even if the flow has
            // emitted a newer one since.
            val result =
                repository.scanPosQr(input.qrCode, cardDetail.number, cardNumber, metadata)
            launch(Dispatchers.Main) {
                when (result) {
                    is ApiResult.Error -> {
                        callback(ScanEvent.ErrorEvent(result.error))
                    }

                    is ApiResult.Success -> {
                        // Maps the response payload into the domain ScanResult before handing it
                        // to the caller.
                        callback(ScanEvent.SuccessEvent(ScanResultMapper.toScanResult(result.value.data)))
                    }
                }
            }
        }
    }

    fun getIsProminentScan() = isProminentScanToEarn
}
