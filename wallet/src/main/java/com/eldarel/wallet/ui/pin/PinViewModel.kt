/*
 * Holds state shared by the PIN screens. It keeps the current user's phone, read from the user
 * repository, and asks for PIN-reset codes. sendOtp reports through a callback rather than a flow,
 * turning the backend's status string into a SendOtpState.
 */
package com.eldarel.wallet.ui.pin

import app.repo.user.UserRepo
import com.eldarel.common.model.network.request.PinResetOtpRequest
import com.eldarel.wallet.base.BaseViewModel
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import network.ApiService
import network.NetworkState
import network.safeApiCall
import otp.SendOtpState

/** The state the PIN screens share, scoped to their activity: the user's phone number and the reset code requests. */
class PinViewModel(private val apiService: ApiService, userRepo: UserRepo) : BaseViewModel() {
    /**
     * Eager sharing starts at creation, so value holds the phone before any screen collects it; it
     * stays null until a user with a phone is present.
     */
    val phoneNumber = userRepo.observeCurrentUserFlow().map { it?.phone }.stateIn(scope, SharingStarted.Eagerly, null)

    /** Asks the backend for a PIN-reset code by the method's channel; the callback gets Loading, then the outcome. */
    fun sendOtp(method: String, callback: (SendOtpState) -> Unit) {
        // Each call launches its own coroutine, so two quick calls can deliver their outcomes in
        // either order.
        scope.launch {
            callback(SendOtpState.Loading)
            // sent, empty and failed map to their states. Any other status gives a Message when
            // the backend sent one, else Idle: for example, status queued with message "Try later"
            // gives Message("Try later").
            val state = when (val response = safeApiCall { apiService.sendPinResetOtp(PinResetOtpRequest(method)) }) {
                is NetworkState.Success -> when (response.data.status) {
                    "sent" -> SendOtpState.Sent
                    "empty" -> SendOtpState.Empty
                    "failed" -> SendOtpState.Failed
                    else -> response.data.message?.let { SendOtpState.Message(it) } ?: SendOtpState.Idle
                }
                is NetworkState.ApiError -> SendOtpState.Error(response)
                else -> SendOtpState.Idle
            }
            callback(state)
        }
    }
}
