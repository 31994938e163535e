/*
 * Models the outcome of a one-time-code request. Loading and Idle surround it, and Sent means
 * success. Empty or Failed mean nothing went out, Message means the backend asks something
 * instead, and Error carries the ApiError.
 */
package otp

import network.NetworkState

/** The states of a request for a one-time code (PinViewModel.sendOtp). */
sealed class SendOtpState {
    object Loading : SendOtpState()

    object Idle : SendOtpState()

    /** The backend asks something of the user (to wait, for one) instead of sending. */
    data class Message(val message: String) : SendOtpState()

    data class Error(val error: NetworkState.ApiError) : SendOtpState()

    object Sent : SendOtpState()

    /** The account has no address for the channel. */
    object Empty : SendOtpState()

    /** The code could not be sent. */
    object Failed : SendOtpState()
}
