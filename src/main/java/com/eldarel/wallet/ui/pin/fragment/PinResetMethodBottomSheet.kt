/*
 * Shows a bottom sheet where the user picks how to receive a one-time code for resetting their
 * PIN. Which buttons appear depends on the app's login method and on remote config. A click logs
 * analytics, disables every button and asks the activity-scoped PinViewModel to send the code. The
 * view model's states then drive a loader, an info message, an error that closes the sheet, or
 * navigation to either the code-entry screen or manual support.
 */
package com.eldarel.wallet.ui.pin.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.eldarel.wallet.R
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.base.safeNavigate
import com.eldarel.wallet.databinding.BottomSheetPinResetMethodBinding
import com.eldarel.wallet.ui.pin.PinViewModel
import com.eldarel.wallet.utils.hide
import com.eldarel.wallet.utils.hideKeyboard
import com.eldarel.wallet.utils.show
import com.eldarel.wallet.utils.showMessage
import app.core.AnalyticsLogger
import helpers.showError
import dialog.LoaderFactory
import viewbinding.viewBinding
import config.RemoteConfig
import otp.SendOtpState

class PinResetMethodBottomSheet : BottomSheetDialogFragment() {

    val loader by lazy { LoaderFactory().create(requireContext()) }
    /**
     * Scoped to the activity, so this sheet shares the same PinViewModel instance with other
     * fragments that use activity scope in the same activity.
     */
    private val viewModel by viewModels<PinViewModel>({ requireActivity() })
    /**
     * onCreateView builds its own local binding, so this delegated one is used only from
     * onViewCreated on, once the root view exists.
     */
    private val binding by viewBinding(BottomSheetPinResetMethodBinding::bind)

    @Suppress("UNUSED_PARAMETER")
    private fun onWhatsappClicked(view: View) {
        AnalyticsLogger.getInstance().logEvent("request_otp_whatsapp")
        sendOtpVia("whatsapp")
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onSmsClicked(view: View) {
        AnalyticsLogger.getInstance().logEvent("request_otp_sms")
        sendOtpVia("sms")
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onEmailClicked(view: View) {
        // Unlike the other two channels, this logs no channel-specific event; only the shared
        // click_send_otp_method event in sendOtpVia is recorded.
        sendOtpVia("email")
    }

    /**
     * Toggles all three buttons together, including hidden ones, so no second request can start
     * from this sheet while one is pending.
     */
    private fun setButtonsEnabled(enabled: Boolean) {
        binding.bWhatsapp.isEnabled = enabled
        binding.bSms.isEnabled = enabled
        binding.bEmail.isEnabled = enabled
    }

    private fun sendOtpVia(method: String) {
        hideKeyboard(this)
        setButtonsEnabled(false)
        AnalyticsLogger.getInstance().logEvent("click_send_otp_method", bundleOf("method" to method))
        // One request can report several states; each non-Loading state hides the loader and
        // re-enables the buttons, e.g. Loading then Sent shows the loader, hides it, then
        // navigates.
        viewModel.sendOtp(method) { response ->
            if (response is SendOtpState.Loading) {
                loader?.show()
            } else {
                loader?.hide()
                setButtonsEnabled(true)
            }

            when (response) {
                is SendOtpState.Loading -> { /* do nothing */ }
                is SendOtpState.Idle -> { /* do nothing */ }
                is SendOtpState.Message -> showMessage(response.message, requireContext().getString(R.string.text_title_info))
                is SendOtpState.Error -> {
                    // The sheet is dismissed before the error is shown.
                    dismiss()
                    showError(response.error)
                }
                is SendOtpState.Sent -> findNavController().safeNavigate(R.id.action_pinresetmethod_to_otpsubmit)
                // Empty and Failed are matched as single objects, and both send the user to manual
                // support rather than letting them retry here.
                SendOtpState.Empty, SendOtpState.Failed -> findNavController().safeNavigate(R.id.action_pinresetmethod_to_manualsupport)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = BottomSheetPinResetMethodBinding.inflate(inflater)

        // Only the exact value "email" shows the email button alone; any other login method shows
        // the phone channels instead.
        if ((requireActivity().application as TadaApp).loginMethod() == "email") {
            binding.bEmail.show()
            binding.bWhatsapp.hide()
            binding.bSms.hide()
        } else {
            binding.bEmail.hide()

            val phonePrefix = viewModel.phoneNumber?.value
            val isIndo = phonePrefix.equals("id", ignoreCase = true)

            val config = RemoteConfig.getAppConfig()
            // When no app config is available, both WhatsApp and SMS default to visible.
            val whatsappEnabled = config?.whatsappEnabled() ?: true
            val smsEnabled = config?.smsEnabled() ?: true
            if (whatsappEnabled) {
                binding.bWhatsapp.show()
            } else {
                binding.bWhatsapp.hide()
            }

            if (smsEnabled) {
                binding.bSms.show()
            } else {
                binding.bSms.hide()
            }
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are attached here, after the view exists, through the delegated binding.
        binding.bWhatsapp.setOnClickListener(this::onWhatsappClicked)
        binding.bSms.setOnClickListener(this::onSmsClicked)
        binding.bEmail.setOnClickListener(this::onEmailClicked)
    }
}
