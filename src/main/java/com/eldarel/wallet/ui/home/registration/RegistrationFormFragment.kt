/*
 * Drives a card registration screen from an activity-scoped view model. Each non-null card detail
 * emission rebinds the title, lock and status panel, images, note, submit and logout buttons, and
 * it replaces their click listeners. The form rows come from a FormAdapter that is fed by the view
 * model's answers flow. Edits go back to the view model through setAnswers, and a FormAdapterHost
 * validates the answers before submit. The same host reports per-question results, and a KTP
 * answer triggers an OCR scan. A successful submit logs an analytics event and finishes the
 * activity with RESULT_OK, while a successful logout clears the task and opens the splash screen.
 */
package com.eldarel.wallet.ui.home.registration

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.core.AnalyticsLogger
import core.ConfirmDialog
import app.core.DensityUtils
import app.core.ErrorDialogHelper
import app.core.HtmlFormatter
import app.core.PushMessageHandler
import core.RecyclerViewUtils
import com.eldarel.common.model.network.response.OcrIdentityCardResponse
import com.eldarel.wallet.R
import com.eldarel.wallet.ui.common.BaseFragment
import com.eldarel.wallet.common.adapter.form.FormAdapter
import com.eldarel.wallet.common.adapter.form.FormAdapterHost
import com.eldarel.wallet.databinding.FragmentRegistrationCardBinding
import com.eldarel.wallet.ui.home.detail.ContactIntents
import com.eldarel.wallet.ui.home.registration.RegistrationViewModel.SubmitState
import com.eldarel.wallet.ui.splash.SplashActivity
import com.eldarel.wallet.utils.hide
import com.eldarel.wallet.utils.loadImage
import com.eldarel.wallet.utils.show
import com.eldarel.wallet.utils.showMessage
import app.form.decoration.SpacingItemDecoration
import device.DeviceStatusMatcher
import flows.collectIn
import app.form.model.FormQuestion
import kotlinx.coroutines.flow.MutableStateFlow
import mapper.toCardModel
import app.form.result.FormAnswerResult
import state.UiState
import session.TokenManager
import viewbinding.viewBinding

/**
 * The three collectors in onViewCreated are bound to viewLifecycleOwner.lifecycleScope, so they
 * restart each time the view is recreated.
 */
class RegistrationFormFragment : BaseFragment(R.layout.fragment_registration_card) {

    private val binding by viewBinding(FragmentRegistrationCardBinding::bind)

    /**
     * Must be declared before formAdapter, because property initializers run top to bottom and the
     * adapter's constructor receives this host. The same host also validates the answers on
     * submit, runs the leave confirmation and emits per-question results.
     */
    private val formAdapterHost = FormAdapterHost(this, FormAdapterHost.FormType.CUSTOMER)

    /**
     * Activity-scoped, so card detail, answers and OCR state outlive this fragment's view and are
     * shared with any other fragment of the same activity that uses this view model.
     */
    private val registrationViewModel: RegistrationViewModel by activityViewModels()

    override fun viewModel() = registrationViewModel

    override fun adapter() = formAdapter

    /**
     * The callback hands the adapter's current answers to the view model.
     */
    private val formAdapter = FormAdapter(formAdapterHost) {
        registrationViewModel.setAnswers(it)
    }

    /**
     * The result is set before finish so the calling activity receives RESULT_OK.
     */
    private fun finishWithSuccess(activity: Activity) {
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            // The policy link is rendered into tvTermsAndPrivacy by an observer the view model
            // builds, tied to the view lifecycle.
            viewModel().policyLink().observe(viewLifecycleOwner, viewModel().termsObserver(tvTermsAndPrivacy, this@RegistrationFormFragment))

            bBack.setOnClickListener {
                requireActivity().onBackPressed()
            }

            rvCustomerForm.apply {
                layoutManager = LinearLayoutManager(context)
                adapter = formAdapter
                addItemDecoration(SpacingItemDecoration(true, DensityUtils.dpToPx(16)))
            }

            // A null emission returns early and leaves whatever the previous emission bound on
            // screen.
            viewModel().cardDetail().collectIn(viewLifecycleOwner.lifecycleScope) { cardDetail ->
                if (cardDetail == null) return@collectIn
                // hasWallet needs all three: wallet present, cardNumber non-blank, and no pendingRegistration.requestId. Otherwise
                // the title and button fall back to the card or registration wording.
                val isAnyCardExist = !cardDetail.cardNumber.isNullOrBlank()
                val hasWallet = cardDetail.wallet != null && isAnyCardExist && cardDetail.pendingRegistration?.requestId == null

                // Loading takes precedence over hasWallet, so a registered card still shows the
                // loading text while data loads.
                tvTitle.text = when {
                    viewModel().isLoading() -> getString(R.string.loading_data)
                    hasWallet -> getString(R.string.card_registered)
                    else ->  cardDetail.title
                }

                // These listeners are set again on every emission, replacing the previous ones.
                bCall.setOnClickListener { ContactIntents.dial(requireActivity(), "5550100") }
                bChat.setOnClickListener { ContactIntents.openChat(requireActivity()) }

                // The lock data is only trusted when lockEnabled is true. A null lock or a missing locked
                // counts as unlocked.
                val cardLock = cardDetail.lock.takeIf { cardDetail.lockEnabled }
                // Example: lockEnabled false with lock.locked true gives cardLock null, so
                // isCardLocked is false and the unlocked branch runs.
                val isCardLocked = cardLock?.locked == true

                if (isCardLocked) {
                    // Back is hidden here. Logout is not shown in this branch, so it only appears
                    // if the logged-in block further down shows it.
                    bBack.hide()
                    // A locked card disables submit regardless of registrationOpen. Otherwise submit is enabled
                    // exactly when registrationOpen is true.
                    btnSubmit.isEnabled = false

                    val reason = cardLock?.reason?.text
                    if (!reason.isNullOrBlank()) {
                        // Whether the reason text matches decides between the active and
                        // non-active labels. The label is lowercased and combined with the raw
                        // reason in device_status_info.
                        val status = getString(if (DeviceStatusMatcher.isActive(reason)) R.string.active else R.string.non_active)
                        val message = getString(R.string.device_status_info, status.lowercase(), reason)
                        tvStatusMessage.text = message
                        lStatus.show()
                    }
                } else {
                    // The logged-in block below can still show logout and hide back again, because
                    // it runs after this branch.
                    bLogout.hide()
                    lStatus.hide()
                    bBack.show()
                    btnSubmit.isEnabled = cardDetail.registrationOpen
                }

                // This runs after the lock branch, so when registrationOpen is false this message overwrites
                // the device status text set above.
                if (!cardDetail.registrationOpen) {
                    // The first matching flag wins. For example, formFailed and accountInactive
                    // both true gives the failed-to-load message.
                    val messageResId = when {
                        cardDetail.formFailed -> R.string.failed_to_load_registration_form
                        cardDetail.accountInactive -> R.string.non_active_customer_account
                        cardDetail.cardInactive -> R.string.non_active_card
                        else -> R.string.non_active_data
                    }
                    tvStatusMessage.setText(messageResId)
                    lStatus.show()
                }

                // Logout button setup
                if (TokenManager.isLoggedIn() && !viewModel().isLoading()) {
                    bLogout.setOnClickListener {
                        context?.let { ctx ->
                            ConfirmDialog.show(ctx) {
                                // The logout runs only after the user confirms the dialog.
                                viewModel().logout { result ->
                                    if (result.isSuccess) {
                                        // The logout event is logged only when the result carries
                                        // a user. The task is then cleared and the splash screen
                                        // started either way.
                                        result.user?.let {
                                            AnalyticsLogger.getInstance().logEvent(
                                                "logout",
                                                AnalyticsLogger.AnalyticsBundleBuilder.userBundle(it)
                                            )
                                        }
                                        hostActivity()?.finishAffinity()
                                        startActivity(Intent(context, SplashActivity::class.java))
                                    } else {
                                        // The fallback text is used when the failed result has no
                                        // message.
                                        showMessage(result.message ?: "error when clear data")
                                    }
                                }
                            }
                        }
                    }
                    bLogout.show()
                    bBack.hide()
                }

                // Landing page
                val landingUrl = cardDetail.images.landing
                // The landing image is shown only when not loading and the URL is non-blank.
                // Otherwise it is hidden.
                if (!viewModel().isLoading() && !landingUrl.isNullOrBlank()) {
                    ivLandingPage.loadImage(landingUrl, R.drawable.vc_ic_image_placeholder)
                    ivLandingPage.show()
                } else {
                    ivLandingPage.hide()
                }

                // Loading state UI
                if (viewModel().isLoading()) {
                    // While loading, the card image container and the policy shimmer are both
                    // hidden.
                    clImage.hide()
                    shimmerPolicy.hide()
                } else {
                    clImage.show()
                    // card is preferred. cardFallback is used only when card is null, not when it is blank.
                    val imageUrl = cardDetail.images.card ?: cardDetail.images.cardFallback
                    if (!imageUrl.isNullOrBlank()) {
                        ivCardImage.loadImage(imageUrl, R.drawable.vc_ic_image_placeholder)
                        cvImage.show()
                    } else {
                        cvImage.hide()
                    }
                    shimmerPolicy.show()
                }

                // Tombol submit
                val btnText = when {
                    // Order matters here. For example, when not loading, with no wallet and
                    // cardNumber "123", isAnyCardExist picks referral_card.
                    viewModel().isLoading() -> getString(R.string.loading)
                    hasWallet -> getString(R.string.go_to_menu)
                    isAnyCardExist -> getString(R.string.referral_card)
                    else -> getString(R.string.registration_card)
                }
                btnSubmit.text = btnText

                // Only an explicit false hides the note. A null showNote keeps it visible.
                tvNote.visibility = if (cardDetail.showNote == false) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                // A null note sets null text, which clears the view.
                tvNote.text = cardDetail.note?.let { HtmlFormatter.format(it) }

                // Submit action
                btnSubmit.setOnClickListener {
                    // The keys of the answers map serve as the form list, and currentAnswers()
                    // supplies the filled values checked against them.
                    val currentAnswers = viewModel().answers().value.keys.toList()
                    val form = viewModel().currentAnswers()

                    // Invalid marks the failing rows in the adapter and shows one message. Only
                    // Valid proceeds to submit.
                    when (val validationResult = formAdapterHost.validate(currentAnswers, form)) {
                        is FormAdapterHost.ValidationResult.Invalid -> {
                            formAdapter.showErrors(validationResult.errors)
                            showMessage(validationResult.message)
                        }

                        FormAdapterHost.ValidationResult.Valid -> {
                            // The callback can fire more than once: Loading first, then Error or
                            // Success. The loader is nullable, so each call is skipped when it is
                            // absent.
                            viewModel().submit(form) { state ->
                                when (state) {
                                    is SubmitState.Loading -> loader?.show()
                                    is SubmitState.Error -> {
                                        loader?.dismiss()
                                        ErrorDialogHelper.showError(this@RegistrationFormFragment, state.message)
                                    }
                                    is SubmitState.Success -> {
                                        loader?.dismiss()
                                        state.request?.let {
                                            // Push tracking runs only when the success state
                                            // carries a request.
                                            PushMessageHandler.trackCardDetail(requireContext(), it, cardDetail)
                                        }
                                        val event = if (state.isUpdate) {
                                            "update_customer"
                                        } else {
                                            "register_customer"
                                        }

                                        // The card bundle is built from the view model's current
                                        // cardDetail value, not the cardDetail captured by this
                                        // emission.
                                        val bundle = Bundle()
                                        bundle.putAll(
                                            AnalyticsLogger.AnalyticsBundleBuilder.cardBundle(
                                                viewModel().cardDetail().value?.toCardModel())
                                        )
                                        bundle.putAll(AnalyticsLogger.AnalyticsBundleBuilder.customerBundle(state.request))
                                        AnalyticsLogger.getInstance().logEvent(
                                            event,
                                            bundle
                                        )
                                        // This is reached only after the analytics event is
                                        // logged.
                                        hostActivity()?.let { finishWithSuccess(it) }
                                    }
                                }
                            }
                        }
                    }
                }

                // The view event is logged on every non-null emission, not once per screen.
                AnalyticsLogger.getInstance().logEvent(
                    "view_registration_form",
                    AnalyticsLogger.AnalyticsBundleBuilder.cardDetailBundle(cardDetail)
                )
            }

            // The first lambda leaves the screen. If logout is visible it closes the whole task,
            // otherwise it performs a normal back. The second lambda supplies the current answers
            // at the moment they are needed.
            formAdapterHost.confirmWithAnswers({
                if (bLogout.isVisible) hostActivity()?.finishAffinity() else hostActivity()?.onBackPressed()
            }) {
                viewModel().currentAnswers()
            }

            viewModel().answers().collectIn(viewLifecycleOwner.lifecycleScope) {
                // Answers that arrive before any card detail are ignored, so the form is not
                // rendered until the card detail exists.
                val cardDetail = viewModel().cardDetail().value ?: return@collectIn
                val answerKeys = it.keys.toList()
                val form = viewModel().currentAnswers()
                // Every emission resubmits the full question list together with the latest
                // answers.
                formAdapter.submitForms(
                    forms = answerKeys,
                    lastAnswer = form
                )

                // While registrationOpen is true, the form only gets frozen when the card is locked, matching
                // the lockEnabled/lock.locked check above. When registrationOpen is false it is always frozen.
                if (cardDetail.registrationOpen) {
                    // Example: registrationOpen true, lockEnabled true and lock.locked null
                    // returns here and leaves scrolling enabled.
                    if (!cardDetail.lockEnabled) return@collectIn
                    if (cardDetail.lock?.locked != true) return@collectIn
                }

                // The delay is 500 ms, and the isResumed check skips the change if the fragment is
                // no longer resumed. Nothing in this file enables scrolling again.
                this.rvCustomerForm.postDelayed({
                    if (isResumed) {
                        RecyclerViewUtils.setScrollEnabled(rvCustomerForm, false)
                    }
                }, 500)
            }

            // Only successful answers to KTP-type questions start a scan. Every other result is
            // ignored here.
            formAdapterHost.resultFlow.collectIn(viewLifecycleOwner.lifecycleScope) { result ->
                if (result is FormAnswerResult.FormAnswerSuccess) {
                    if (result.question.type == FormQuestion.FieldType.KTP) {
                        // The loader is shown for Loading and dismissed for any other state.
                        viewModel().scanKtp(result.answer.value) { state ->
                            if (state is UiState.Loading) {
                                loader?.show()
                            } else {
                                loader?.dismiss()
                            }

                            if (state is UiState.UiSuccess) {
                                // On success the scanned answer value is stored and the OCR data
                                // is written through a cast of ocrResultFlow to MutableStateFlow.
                                viewModel().ocrValue().value = result.answer.value
                                (viewModel().ocrResultFlow() as MutableStateFlow<OcrIdentityCardResponse?>).value = state.data
                            } else if (state is UiState.UiError) {
                                // Scan errors are shown in an error dialog.
                                ErrorDialogHelper.showError(this@RegistrationFormFragment, state.error)
                            }
                        }
                    }
                }
            }
        }
    }
}
