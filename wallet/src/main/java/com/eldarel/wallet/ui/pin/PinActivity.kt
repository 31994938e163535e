/*
 * A PIN screen with two paths, chosen by its extras. Without a request, submit checks the PIN with
 * the backend, and a right PIN ends the screen with RESULT_OK; with the biometric flag set, the
 * PIN is first saved with the phone and e-mail. With a request, a transfer is sent carrying the
 * PIN, or an order is sent after a separate PIN check. A success then ends with RESULT_OK and the
 * backend's data under EXTRA_RESULT, which PinContract reads. While a call runs the submit button
 * is disabled, and errors show in tvError.
 */
package com.eldarel.wallet.ui.pin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.core.toCreateOrderJson
import app.core.toPinCheckJson
import com.eldarel.common.model.network.request.CreateOrderRequest
import com.eldarel.common.model.network.request.PinCheckRequest
import com.eldarel.common.model.network.request.RequestTransferProcess
import com.eldarel.wallet.R
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.base.BaseActivity
import com.eldarel.wallet.databinding.ActivityPinBinding
import com.eldarel.wallet.model.PhoneNumber
import kotlinx.coroutines.launch
import network.NetworkState
import network.safeApiCall

/**
 * The user enters the PIN, which the backend checks. For biometric set-up a right PIN is kept for biometric
 * login (BiometricPrefs). The result is RESULT_OK once the PIN is right. With a request (PinContract), the PIN goes
 * with the request instead, and the backend's answer is the result.
 */
class PinActivity : BaseActivity() {
    private lateinit var binding: ActivityPinBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPinBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Only createBiometricIntent sets this flag; it picks the title and whether a right PIN is
        // saved.
        val biometric = intent.getBooleanExtra(EXTRA_BIOMETRIC, false)
        binding.tvTitle.setText(if (biometric) R.string.pin_biometric_title else R.string.pin_verify_title)
        @Suppress("DEPRECATION")
        val request = intent.getSerializableExtra(EXTRA_REQUEST)
        binding.btSubmit.setOnClickListener {
            val pin = binding.etPin.text.toString()
            if (request != null) send(request, pin) else checkPin(pin, biometric)
        }
    }

    /**
     * Both request kinds end the same way: RESULT_OK with the call's data, or the API error's
     * message shown.
     */
    private fun send(request: java.io.Serializable, pin: String) {
        val app = application as TadaApp
        binding.btSubmit.isEnabled = false
        lifecycleScope.launch {
            // An order request has no PIN of its own, so the PIN is checked first. On failure
            // pinIsRight has already shown the error, and only the button is re-enabled.
            if (request is CreateOrderRequest && !pinIsRight(app, pin)) {
                binding.btSubmit.isEnabled = true
                return@launch
            }
            val response = safeApiCall<java.io.Serializable> {
                when (request) {
                    is RequestTransferProcess -> app.apiService.transferPoint(request.copy(pin = pin))
                    is CreateOrderRequest -> app.apiService.createOrder(request.toCreateOrderJson(), request).data
                    else -> throw IllegalArgumentException("No call sends ${request.javaClass.name}")
                }
            }
            // The button is re-enabled before the outcome is handled, so the user can submit again
            // after an error.
            binding.btSubmit.isEnabled = true
            when (response) {
                is NetworkState.Success -> {
                    // response.data is the Serializable the call returned; PinContract.parseResult
                    // reads it back under EXTRA_RESULT.
                    setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_RESULT, response.data))
                    finish()
                }
                is NetworkState.ApiError -> binding.tvError.text = response.message
                else -> Unit
            }
        }
    }

    /** An order carries no PIN: the backend checks it first; a wrong one shows its error. */
    private suspend fun pinIsRight(app: TadaApp, pin: String): Boolean {
        val request = PinCheckRequest(pin)
        val response = safeApiCall { app.apiService.checkPin(request.toPinCheckJson(), request) }
        when {
            // Only a result of exactly true passes; false or null falls through to the wrong-PIN
            // text.
            response is NetworkState.Success && response.data.result == true -> return true
            response is NetworkState.ApiError -> binding.tvError.text = response.message
            else -> binding.tvError.setText(R.string.pin_wrong)
        }
        return false
    }

    /**
     * The plain check, also used for biometric set-up; it sends only the PIN, with no request.
     */
    private fun checkPin(pin: String, biometric: Boolean) {
        val app = application as TadaApp
        val request = PinCheckRequest(pin)
        binding.btSubmit.isEnabled = false
        lifecycleScope.launch {
            val response = safeApiCall { app.apiService.checkPin(request.toPinCheckJson(), request) }
            binding.btSubmit.isEnabled = true
            when {
                response is NetworkState.Success && response.data.result == true -> {
                    if (biometric) {
                        // The phone extra is the full number that createVerifyPinIntent put,
                        // parsed back here; without the extra, phone is null.
                        val phone = intent.getStringExtra(EXTRA_PHONE)?.let { PhoneNumber.parse(it) }
                        // The PIN is saved only after the backend accepted it, so biometric login
                        // later uses a PIN that was right at set-up.
                        app.biometricPrefs.savePin(phone, intent.getStringExtra(EXTRA_EMAIL), pin)
                    }
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                response is NetworkState.ApiError -> binding.tvError.text = response.message
                else -> binding.tvError.setText(R.string.pin_wrong)
            }
        }
    }

    /**
     * EXTRA_RESULT is public because PinContract reads the result under it; the other keys are
     * used only inside this class.
     */
    companion object {
        const val EXTRA_RESULT = "result"
        private const val EXTRA_REQUEST = "request"
        private const val EXTRA_BIOMETRIC = "biometric"
        private const val EXTRA_EMAIL = "email"
        private const val EXTRA_PHONE = "phone"

        /**
         * The biometric intent is the verify intent with the biometric flag added.
         */
        fun createBiometricIntent(context: Context, email: String?, phoneNumber: PhoneNumber?): Intent =
            createVerifyPinIntent(context, email, phoneNumber).putExtra(EXTRA_BIOMETRIC, true)

        fun createVerifyPinIntent(context: Context, email: String?, phoneNumber: PhoneNumber?): Intent =
            Intent(context, PinActivity::class.java)
                .putExtra(EXTRA_EMAIL, email)
                .putExtra(EXTRA_PHONE, phoneNumber?.fullNumber())

        /** userId keys the user's biometric record as the e-mail does. */
        fun createRequestIntent(context: Context, userId: String?, phoneNumber: PhoneNumber?, request: java.io.Serializable): Intent =
            createVerifyPinIntent(context, userId, phoneNumber).putExtra(EXTRA_REQUEST, request)
    }
}
