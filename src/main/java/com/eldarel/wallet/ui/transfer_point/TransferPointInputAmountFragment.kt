/*
 * Collects an amount and an optional note for a transfer to a recipient already chosen in an
 * activity-scoped TransferPointViewModel, and shows that recipient and the sender's balance. Each
 * edit is written to the view model, which emits amountStatus and conversionState; the fragment
 * collects both to style the amount field, enable the transfer button and show an info icon. A
 * transfer tap requests a transfer, launches the PIN screen on success, and a successful PIN
 * result logs analytics, finishes the host and opens the payment success screen. An info popup
 * shows the amounts before and after conversion; it closes on outside touches or when the keyboard
 * opens, and a one-second guard blocks reopening it.
 */
package com.eldarel.wallet.ui.transfer_point

import app.model.User
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.material.chip.Chip
import com.eldarel.common.model.network.request.RequestTransferProcess
import com.eldarel.common.model.network.response.ResponseTransferProcess
import com.eldarel.wallet.R
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.base.BaseNavFragment
import com.eldarel.wallet.common.widget.FloatingPopupView
import com.eldarel.wallet.databinding.FragmentTransferPointInputAmountBinding
import com.eldarel.wallet.model.PhoneNumber
import com.eldarel.wallet.ui.payment.PaymentSuccessActivity
import com.eldarel.wallet.ui.pin.PinContract
import com.eldarel.wallet.ui.transfer_point.TransferPointViewModel.TransferAmountState
import com.eldarel.wallet.utils.hide
import com.eldarel.wallet.utils.show
import flows.collectIn
import app.core.AmountFormatter
import app.core.AnalyticsLogger
import helpers.KeyboardUtils
import core.TextFormatter
import helpers.setOnClickThrottleDelayListener
import helpers.setupAmountInput
import helpers.showErrorDialog
import lookup.RecipientLookup.ReceiverIdentity
import masking.MaskUtils
import state.UiState
import viewbinding.viewBinding

class TransferPointInputAmountFragment :
    BaseNavFragment(R.layout.fragment_transfer_point_input_amount) {

    /**
     * Binds the fragment's existing root view through BindingFactory instead of inflating a new
     * layout.
     */
    private val binding by viewBinding(BindingFactory)
    /**
     * Scoped to the host activity, so other fragments of the same activity share the recipient,
     * source and amount state read here.
     */
    private val viewModel by activityViewModels<TransferPointViewModel>()
    /**
     * Non-null only while the popup is on screen; hidePopup clears it, and the touch interceptor
     * uses this to decide whether to react.
     */
    private var popup: FloatingPopupView? = null

    /**
     * Registered as a property initializer because registerForActivityResult must run before the
     * fragment reaches STARTED. Results other than Success are ignored.
     */
    private val pinLauncher = registerForActivityResult(PinContract()) { result ->
        when (result) {
            is PinContract.Result.Success -> {
                // Only a ResponseTransferProcess payload goes on; any other payload type is
                // dropped silently.
                when (val pinResult = result.data) {
                    is ResponseTransferProcess -> {
                        val bundle = bundleOf().apply {
                            putAll(AnalyticsLogger.AnalyticsBundleBuilder.userBundle(viewModel.user.value))
                            putAll(AnalyticsLogger.AnalyticsBundleBuilder.cardBundle(viewModel.cardDetail.value))
                            putString("sender_wallet_id", viewModel.transferPoint.value?.walletId)
                            putString("receiver_wallet_id", viewModel.recipient.value?.walletId)
                            putString("receiver_program_name", viewModel.recipient.value?.programName)
                            // -1.0 is logged when no amount has been parsed.
                            putDouble("amount", viewModel.amountValue.value ?: -1.0)
                        }
                        AnalyticsLogger.getInstance().logEvent("transfer_point_success", bundle)
                        val receiverId = viewModel.recipient.value?.receiverId
                        val recipientMode = viewModel.recipientStatus.value
                        // Copies the receiver id from the view model onto the response's recipient
                        // before the success screen gets it; nothing is set when the response has
                        // no recipient.
                        pinResult.recipient?.receiverId = receiverId
                        (hostActivity()?.application as TadaApp).refreshRedeemStamp()
                        // The host is finished before navigating, so going back from the success
                        // screen does not return to this form.
                        hostActivity()?.finish()
                        navigate(
                            R.id.paymentSuccessActivity,
                            PaymentSuccessActivity.createIntent(
                                pinResult,
                                recipientMode is ReceiverIdentity.Plain
                            )
                        )
                    }
                }
            }

            else -> Unit
        }
    }

    /**
     * -1 means the popup has never been hidden, so the first tap always passes the one-second
     * check.
     */
    private var lastActionTime = -1L

    // Hides the popup once the keyboard opens or the visible area shrinks noticeably.
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val insets = ViewCompat.getRootWindowInsets(binding.root)
        val keyboardOpen = insets?.isVisible(WindowInsetsCompat.Type.ime()) ?: false
        // Space taken from the window around this fragment's root. For example, with the decor
        // bottom at 2000 the threshold is 200, so a 2000 px root view holding a 1700 px fragment
        // root (difference 300) closes the popup.
        val height = binding.root.rootView.height - binding.root.height
        val maxHeight = requireActivity().window.decorView.bottom / 10
        if (height > maxHeight || keyboardOpen) {
            if (popup?.isActivated == true) {
                hidePopup()
            }
        }
    }

    /**
     * Clears the amount and note in the shared view model, so values from an earlier instance in
     * the same activity do not carry over.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.amountText.value = null
        viewModel.amountValue.value = null
        viewModel.noteText.value = null
    }

    override fun onStart() {
        // Added here and removed in onStop, so the listener only runs while the fragment is
        // started.
        binding.root.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
        super.onStart()
    }

    override fun onStop() {
        binding.root.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.root.initToolbar(getString(R.string.title_transfer), gravity = Gravity.START)

        // With no recipient in the view model, the recipient views keep their layout text. A
        // missing name shows as an empty placeholder.
        viewModel.recipient.value?.let { receiver ->
            binding.tvRecipientName.text = getString(
                R.string.transfer_point_to_ph,
                receiver.name?.let { TextFormatter.formatName(it) } ?: ""
            )
            // A Masked recipient's phone goes through MaskUtils.mask; any other mode gets the
            // formatted phone. The account is shown raw only for Plain.
            val recipientMode = viewModel.recipientStatus.value
            binding.tvRecipientPhone.text = receiver.phone.orEmpty().let { phone ->
                if (recipientMode is ReceiverIdentity.Masked) MaskUtils.mask(phone, 4) else TextFormatter.formatPhone(phone)
            }
            binding.tvRecipientAccount.text = receiver.accountNumber.orEmpty().let { wallet ->
                if (recipientMode is ReceiverIdentity.Plain) wallet else TextFormatter.formatWalletId(wallet)
            }
        }

        viewModel.transferPoint.value?.let { transferPoint ->
            binding.tvBalance.text = getString(
                R.string.silver_point_balance,
                AmountFormatter.formatBalance(
                    transferPoint.isPoint,
                    transferPoint.isStamp,
                    transferPoint.balance,
                )
            )
            // isPoint is checked first, so a source flagged as both points and stamps gets the
            // points suffix.
            when {
                transferPoint.isPoint -> {
                    binding.tvAmountFormSuffix.text = getString(R.string.label_pts).uppercase()
                    binding.tvAmountFormSuffix.show()
                }

                transferPoint.isStamp -> {
                    binding.tvAmountFormSuffix.text = getString(R.string.label_stamps).uppercase()
                    binding.tvAmountFormSuffix.show()
                }

                else -> binding.tvAmountFormSuffix.hide()
            }
        }

        // Each emission first disables the button and hides the info icon. Only Ready enables the
        // button again, and the conversionState collector can also enable it and show the icon.
        viewModel.amountStatus.collectIn(viewLifecycleOwner.lifecycleScope) { status ->
            binding.bTransfer.isEnabled = false
            binding.ivRecipientReceiveAmountInfo.hide()
            when (status) {
                TransferAmountState.Idle -> {
                    binding.etAmountWrapper.setFieldBackground(binding.etAmount.hasFocus(), error = false)
                }

                TransferAmountState.Invalid -> {
                    binding.etAmountWrapper.setFieldBackground(binding.etAmount.hasFocus(), error = true)
                }

                TransferAmountState.Ready -> {
                    binding.etAmountWrapper.setFieldBackground(binding.etAmount.hasFocus(), error = false)
                    binding.bTransfer.isEnabled = true
                }
            }
        }

        binding.etAmount.apply {
            setupAmountInput()
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    text: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) = Unit

                override fun onTextChanged(
                    text: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    binding.bTransfer.isEnabled = false
                    // Each keystroke disables the button until the view model sends a new status
                    // for the new text.
                    viewModel.amountText.value = text.toString()
                }

                override fun afterTextChanged(text: Editable?) = Unit
            })

            setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    // The scroll runs 250 ms later and is skipped if the fragment is no longer
                    // resumed. When focus is lost while in error, the error background stays.
                    postDelayed({ scrollToAmountField() }, 250)
                    binding.etAmountWrapper.setFieldBackground(hasFocus, viewModel.isError())
                } else {
                    if (!viewModel.isError()) {
                        binding.etAmountWrapper.setFieldBackground(hasFocus, error = false)
                    }
                }
            }
        }

        binding.etNote.apply {
            imeOptions = EditorInfo.IME_ACTION_DONE
            setRawInputType(InputType.TYPE_CLASS_TEXT)
            // `+=` adds to the filters already set up, capping the note at 160 characters.
            filters += InputFilter.LengthFilter(160)
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    text: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) = Unit

                override fun onTextChanged(
                    text: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // For example, a 40-character note leaves 120.
                    val remaining = 160 - (text?.length ?: 0)
                    binding.tvNoteCounter.text = getString(R.string.note_txt, remaining.toString())
                    viewModel.noteText.value = text.toString()
                }

                override fun afterTextChanged(text: Editable?) = Unit
            })

            setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    postDelayed({ scrollToNoteField() }, 250)
                }
                setFieldBackground(hasFocus, error = false)
            }

            setOnEditorActionListener { view, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    KeyboardUtils.hideKeyboard(hostActivity())
                }
                // Returning false lets the default editor action handling run after the keyboard
                // is hidden.
                false
            }
        }

        // Counter starts at the full 160 before any typing.
        binding.tvNoteCounter.text = getString(R.string.note_txt, "160")
        binding.chipGroupNote.setOnCheckedStateChangeListener { chipGroup, checkedIds ->
            val chipId = checkedIds.firstOrNull() ?: return@setOnCheckedStateChangeListener
            val chip = chipGroup.findViewById<Chip>(chipId) ?: return@setOnCheckedStateChangeListener
            val current = binding.etNote.text.toString()
            val separator = if (current.isNotBlank()) " " else ""
            binding.etNote.append("$separator${chip.text}")
        }

        binding.ivRecipientReceiveAmountInfo.setOnClickListener {
            // When the keyboard is open it is hidden first and the popup appears 300 ms later.
            // Otherwise the popup shows at once.
            val isKeyboardShowing =
                ViewCompat.getRootWindowInsets(view)?.isVisible(WindowInsetsCompat.Type.ime())
                    ?: false
            if (isKeyboardShowing) {
                KeyboardUtils.hideKeyboard(hostActivity())
            }
            val showPopupAction = {
                val currentTime = System.currentTimeMillis()
                if (currentTime - lastActionTime >= 1000) {
                    val transferPoint = viewModel.transferPoint.value
                    val sourceText =
                        transferPoint?.let {
                            // With no source in the view model the source amount shows as "0". A
                            // missing amount is formatted as 0.0.
                            formatAmount(
                                viewModel.amountValue.value ?: 0.0,
                                transferPoint.isPoint,
                                transferPoint.isStamp
                            )
                        } ?: "0"

                    val response = viewModel.conversionState.value
                    // When conversion has not succeeded, the target shows "0". Success with null
                    // data leaves targetText null, which also becomes "0" below.
                    val targetText = if (response is UiState.UiSuccess) {
                        response.data?.let { resp ->
                            formatAmount(
                                resp.amount ?: 0.0,
                                resp.isPoint,
                                resp.isStamp == true
                            )
                        }
                    } else "0"
                    // Keeping the returned view lets hidePopup and the touch interceptor find it
                    // later.
                    popup = FloatingPopupView.show(
                        requireActivity(),
                        binding.ivRecipientReceiveAmountInfo,
                        getString(
                            R.string.txt_transfer_amount_before_transfer,
                            sourceText,
                            targetText ?: "0"
                        ),
                        lifecycleOwner = viewLifecycleOwner
                    )
                }
            }
            if (isKeyboardShowing) {
                binding.root.postDelayed({
                    // The fragment may have been paused during the 300 ms delay, so the popup is
                    // only shown while it is still resumed.
                    if (!isResumed) return@postDelayed
                    showPopupAction()
                }, 300)
            } else {
                showPopupAction()
            }
        }

        // The throttled listener holds back rapid repeat taps. The keyboard is hidden before the
        // request, and the result goes to handleRequestState.
        binding.bTransfer.setOnClickThrottleDelayListener {
            KeyboardUtils.hideKeyboard(hostActivity())
            viewModel.requestTransfer { state ->
                handleRequestState(state)
            }
        }

        binding.root.setOnInterceptTouchListener {
            // With no popup shown, the touch goes on untouched.
            popup ?: return@setOnInterceptTouchListener false
            val rect = Rect().apply(popup!!::getHitRect)
            // Any touch outside the popup's hit rect closes it. Returning false still delivers the
            // touch to the children.
            if (!rect.contains(it.x.toInt(), it.y.toInt())) {
                hidePopup()
            }
            false
        }

        // Given an amount of 100, a target of 50 enables the button and shows the info icon; a
        // target of 100 enables it without the icon; a target of 0 leaves it disabled.
        viewModel.conversionState.collectIn(viewLifecycleOwner.lifecycleScope) { state ->
            when (state) {
                is UiState.UiSuccess -> {
                    val amount = viewModel.amountValue.value
                    val response = state.data
                    val targetAmount = response?.amount ?: 0.0
                    binding.tvRecipientReceiveAmount.text =
                        if (amount != null && response != null) {
                            AmountFormatter.formatBalance(
                                response.isPoint,
                                response.isStamp == true,
                                targetAmount
                            )
                        } else "0"

                    if (amount != null && targetAmount > 0.0) {
                        binding.bTransfer.isEnabled = true
                        if (targetAmount != amount) {
                            binding.ivRecipientReceiveAmountInfo.show()
                        }
                    }
                }

                is UiState.UiError -> {
                    // Conversion errors only show a dialog and leave the button disabled.
                    showErrorDialog(state.error)
                }

                else -> Unit
            }
        }
    }

    /**
     * Expects a popup to be shown; both callers check this first. The recorded time starts the
     * one-second window before it can reopen.
     */
    private fun hidePopup() {
        popup!!.removeFromParent()
        popup = null
        lastActionTime = System.currentTimeMillis()
    }

    /**
     * Points take priority over stamps, and anything else is formatted as currency.
     */
    private fun formatAmount(
        amount: Double,
        isPointCurrency: Boolean,
        isStampCurrency: Boolean
    ): String {
        if (isPointCurrency) {
            return AmountFormatter.formatPoints(amount, suffix = getString(R.string.txt_silver_point))
        }
        if (isStampCurrency) {
            return AmountFormatter.formatStamps(amount)
        }
        return AmountFormatter.formatCurrency(amount)
    }

    /**
     * An error outline overrides focus, and focus overrides the plain gray fill.
     */
    private fun View.setFieldBackground(hasFocus: Boolean, error: Boolean) {
        when {
            error -> setBackgroundResource(R.drawable.bg_stroke_cell_error)
            hasFocus -> setBackgroundResource(R.drawable.bg_cell_stroke_focused)
            else -> setBackgroundResource(R.drawable.bg_solid_fill_gray)
        }
    }

    /**
     * A successful request launches the PIN screen with the user's id, the parsed phone (null when
     * the user has none) and the prepared transfer request. The outcome comes back to pinLauncher.
     */
    private fun handleRequestState(state: UiState<Pair<User, RequestTransferProcess>>) {
        when (state) {
            is UiState.UiSuccess -> {
                val user = state.data.first
                val transferProcess = state.data.second
                pinLauncher.launch(
                    PinContract.Input(
                        user.id,
                        user.phone?.let { PhoneNumber.parse(it) },
                        transferProcess
                    )
                )
            }

            is UiState.UiError -> {
                showErrorDialog(state.error)
            }

            else -> Unit
        }
    }

    private fun scrollToAmountField() {
        // skip if the fragment is no longer resumed
        if (!isResumed) return
        // Uses the field's top within its parent as the scroll offset.
        val top = binding.etAmount.top
        binding.scrollView.scrollTo(0, top)
    }

    private fun scrollToNoteField() {
        // skip if the fragment is no longer resumed
        if (!isResumed) return
        // Same scrolling as the amount field, applied to the note field.
        val top = binding.etNote.top
        binding.scrollView.scrollTo(0, top)
    }

    private object BindingFactory : (View) -> FragmentTransferPointInputAmountBinding {
        override fun invoke(view: View): FragmentTransferPointInputAmountBinding =
            FragmentTransferPointInputAmountBinding.bind(view)
    }

    companion object
}
