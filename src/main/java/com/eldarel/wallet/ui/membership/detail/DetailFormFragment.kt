/*
 * Shows the application form for an open membership program and drives its submission. The
 * fragment shares MembershipDetailViewModel with the fragment two levels up. It observes the view
 * model's uiState to fill a RecyclerView through FormAdapter and to label and wire the submit
 * button, and it writes every answer change back with setAnswers. A submit click validates the
 * answers against the loaded questions. Valid answers either open SubscriptionPaymentActivity for
 * a plan-backed program or run submitForm behind a progress dialog, and a card result or a
 * successful payment finishes the host activity.
 */
package com.eldarel.wallet.ui.membership.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.form.base.FormFragment
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler
import com.eldarel.common.model.network.response.OpenMembershipFormResponse
import com.eldarel.wallet.R
import com.eldarel.wallet.common.adapter.form.FormAdapter
import com.eldarel.wallet.common.adapter.form.FormAdapterHost
import com.eldarel.wallet.databinding.FragmentFormOpenMembershipBinding
import com.eldarel.wallet.ui.activities.SubscriptionPaymentActivity
import com.eldarel.wallet.ui.common.ProgressDialog
import com.eldarel.wallet.ui.home.detail.CardDetailActivity
import com.eldarel.wallet.utils.exitScreen
import com.eldarel.wallet.utils.hide
import com.eldarel.wallet.utils.show
import com.eldarel.wallet.utils.showMessage
import com.eldarel.wallet.utils.showMessageRes
import com.eldarel.wallet.utils.showValidationMessage
import com.eldarel.wallet.utils.updateScreenOnResume
import app.form.decoration.SpacingItemDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import model.MembershipDetail
import state.UiState
import network.NetworkState
import repository.OpenMembershipRepository
import app.core.AnalyticsLogger
import extensions.dp
import util.getSubscriptionProgram
import util.handleNetworkState
import helpers.showErrorDialog
import util.showInfoDialog
import viewbinding.viewBinding
import java.util.Locale

/**
 * Form for applying to an open membership program.
 * */

class DetailFormFragment : FormFragment(R.layout.fragment_form_open_membership) {

    /**
     * Scoped to the grandparent fragment through ownerProducer, so this fragment reads and writes
     * the same instance the grandparent uses, including the answers.
     */
    private val viewModel: MembershipDetailViewModel by viewModels(
        ownerProducer = { fragmentParent },
    )

    /**
     * Built once per fragment instance with the OPEN_MEMBERSHIP type. onViewCreated gives it a
     * provider that reads viewModel.answers, and handleSubmitClick uses it to validate.
     */
    private val adapterHost: FormAdapterHost =
        FormAdapterHost(this, FormAdapterHost.FormType.OPEN_MEMBERSHIP)

    private val binding : FragmentFormOpenMembershipBinding by viewBinding {
        FragmentFormOpenMembershipBinding.bind(it)
    }

    /**
     * Each answer change the adapter reports is pushed into the shared view model, and validation
     * later reads those answers back through viewModel.answers.
     */
    override val formAdapter = FormAdapter(adapterHost) {
        viewModel.setAnswers(it)
    }

    // The view model is shared with the grandparent fragment, which also holds the arguments
    private val fragmentParent: Fragment
        get() = requireParentFragment().requireParentFragment()

    /**
     * View
     * */

    private fun handleSubmitClick(subscribed: Boolean,
                                  detailMembership: MembershipDetail,
                                  bundleAnalytics: Lazy<Bundle>,
                                  data: OpenMembershipFormResponse.Data,
                                  merchant: String?,
                                  view: View) {

        // Questions come only from a successful formState. If the form has not loaded or has
        // failed, the cast yields null and the click does nothing.
        val list = (viewModel.formState.value as? UiState.UiSuccess<OpenMembershipRepository.FormData>)
            ?.data?.questions

        list?.let {

            // Only the Invalid and Valid results are acted on. Invalid carries per-question errors
            // for the adapter and a summary message for the user.
            val validationResult = adapterHost.validate(it, viewModel.answers)

            if (validationResult is FormAdapterHost.ValidationResult.Invalid) {
                formAdapter.showErrors(validationResult.errors)
                showValidationMessage(validationResult.message)
            } else if (validationResult == FormAdapterHost.ValidationResult.Valid) {
                // The apply event is logged only after validation passes, and it reuses the bundle
                // already built for the screen event in onViewCreated.
                AnalyticsLogger.getInstance().logEvent("open_membership_apply", bundleAnalytics.value)
                // Programs with a plan go through payment instead of direct submission. If the
                // subscription or the selected program is null, the click ends here with nothing
                // shown.
                if (subscribed) {
                    detailMembership.subscription?.let { subscription ->

                        getSubscriptionProgram(subscription)?.let { programSelected ->
                            lifecycleScope.launch(Dispatchers.IO) {

                                // The customer request is built on the IO dispatcher with the
                                // country included, and it is handed to the payment screen
                                // unchanged.
                                val request =
                                    viewModel.generateCustomer(addCountry = true)

                                val formCode = data.formCode

                                // Without a form code the payment intent is not built, and a
                                // generic error message is shown instead.
                                if (formCode != null) {
                                    // The symbol comes from a region-only Locale. For example, the
                                    // code "US" gives Locale("", "US"), whose currency is USD with
                                    // the symbol "$". A null or blank code gives a null symbol.
                                    val symbol = data.countryCode?.let {
                                        if (it.isNotBlank()) {
                                            val locale = Locale("", it)
                                            java.util.Currency.getInstance(locale)
                                                .getSymbol(locale)
                                        } else {
                                            null
                                        }
                                    }

                                    val intent = SubscriptionPaymentActivity.newIntent(
                                        requireActivity(),
                                        programSelected,
                                        formCode,
                                        data.formName,
                                        "subscriptionNew",
                                        "open_membership",
                                        request,
                                        null,
                                        currency = data.countryCode,
                                        merchant = merchant,
                                        currencySymbol = symbol
                                    )

                                    // UI work is switched back to the main dispatcher. Request
                                    // code 1 is the one onActivityResult matches to finish the
                                    // host.
                                    launch(Dispatchers.Main) {
                                        startActivityForResult(intent, 1)
                                    }
                                } else {
                                    launch(Dispatchers.Main) {
                                        this@DetailFormFragment.showMessageRes(R.string.something_went_wrong)
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Programs without a plan are submitted directly, and the progress dialog and
                    // submitForm call are set up in showProgressDialog.
                    showProgressDialog()
                }
            }
        }
    }

    /**
     * Reacts to each state that submitForm reports. Loading shows a non-cancelable dialog, and any
     * other state dismisses it. After that, an error opens an error dialog, and a success either
     * returns the new card to the host activity or confirms a program application.
     */
    private fun showProgressDialog() {
        val tag = getString(R.string.label_your_card_is_being_prepared)
        // The dialog is looked up by its tag first, so a dialog already attached to
        // childFragmentManager is reused rather than stacked.
        val progressDialog = (childFragmentManager.findFragmentByTag(tag)
            ?: ProgressDialog.newInstance(tag)) as ProgressDialog
        progressDialog.isCancelable = false

        viewModel.submitForm {
            when (it) {
                is UiState.Loading -> {
                    progressDialog.show(childFragmentManager, tag)
                }
                else -> {
                    progressDialog.dismiss()

                    if (it is UiState.UiError) {
                        showErrorDialog(
                            it.error
                        )
                    } else if (it is UiState.UiSuccess) {
                        (it.data as? MembershipDetailViewModel.SubmitResult.CardSuccess)?.let {
                            hostActivity?.let { activity ->
                                val data = Intent()
                                data.putExtras(
                                    CardDetailActivity.buildExtras(
                                        cardNo = it.cardNo,
                                        walletId = it.walletId
                                    )
                                )
                                activity.setResult(Activity.RESULT_OK, data)
                            }
                            hostActivity?.finish()
                        } ?: (it.data as? MembershipDetailViewModel.SubmitResult.ProgramSuccess)?.let {
                            // The program name is inserted into the localized success text, and
                            // the host finishes only when the dialog's done button is pressed.
                            val desc = String.format(
                                getString(R.string.title_success_locked_membership),
                                it.programName
                            )
                            val title = getString(R.string.application_received)
                            val okLabel = getString(R.string.button_done_cap)
                            showInfoDialog(
                                desc,
                                title,
                                R.drawable.ic_hand_background,
                                okLabel = okLabel
                            ) {
                                hostActivity?.finish()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * handleNetworkState decides whether there is an error. Its callback shows the server message,
     * or a generic one when that is null, on the host activity and then leaves the screen.
     */
    private fun showErrorState(networkState: NetworkState<*>) {
        handleNetworkState(
            networkState
        ) { errorResponse ->
            hostActivity?.let { activity ->
                val message = errorResponse?.message
                    ?: getString(R.string.something_went_wrong)
                activity.showMessage(message)
            }
            exitScreen()
        }
    }

    /**
     * Lifecycle
     * */
    override val formViewModel get() = viewModel

    /**
     * The loader is dismissed on every result. Only request code 1 with RESULT_OK, meaning the
     * payment screen succeeded, finishes the host, so a cancelled payment leaves the form open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        loader?.dismiss()

        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            hostActivity?.finish()
        }
    }

    override fun onResume() {
        super.onResume()

        updateScreenOnResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        TransferNetworkLossHandler.getInstance(requireContext())

        binding.apply {
            recyclerView.apply {
                // A vertical list of form items with 16 dp spacing added by the decoration.
                layoutManager = LinearLayoutManager(context)
                adapter = formAdapter
                addItemDecoration(SpacingItemDecoration(true, 16.dp))
            }

            // The lambda gives the adapter host live access to the shared answers on every call,
            // rather than a copy taken at this point.
            adapterHost.setAnswerProvider { viewModel.answers }

            viewModel.uiState.observe(viewLifecycleOwner) {
                when (it) {
                    is MembershipDetailViewModel.UiState.ProceedToCard -> {
                        // ProceedToCard returns the existing card to the caller the same way a
                        // CardSuccess submission does, and then finishes the host.
                        hostActivity?.let { activity ->
                            val data = Intent()
                            data.putExtras(
                                CardDetailActivity.buildExtras(
                                    cardNo = it.cardNo,
                                    walletId = it.walletId
                                )
                            )
                            activity.setResult(Activity.RESULT_OK, data)
                        }
                        hostActivity?.finish()
                    }
                    is MembershipDetailViewModel.UiState.Error -> showErrorState(it.error)
                    is MembershipDetailViewModel.UiState.Content -> {
                        val detailMembership = it.responseDetail
                        val responseForm = it.responseForm.data

                        // subscribed is true only when a subscription with a non-null plan exists.
                        // A subscription without a plan still counts as 1 in the analytics bundle
                        // but is submitted directly.
                        val subscribed = detailMembership.subscription?.plan != null

                        val merchant = detailMembership.merchant
                        val bundleAnalytics = lazy {
                            Bundle().apply {
                                putString("program_name", detailMembership.programName)
                                putString("merchant", detailMembership.merchant)
                                putInt("subscription", if (detailMembership.subscription != null) 1 else 0)
                            }
                        }

                        AnalyticsLogger.getInstance().logScreen("Membership Form", bundleAnalytics.value)

                        // Load data if exists
                        formAdapter.submitForms(
                            it.listForm,
                            viewModel.answers,
                            responseForm.countryCode
                        )

                        // Submit button
                        btSubmit.text = when {
                            // Dependent membership program
                            responseForm.isDependent == true -> {
                                // Dependency wins over subscription for the label, so a dependent
                                // program with a plan still reads as select program. The click
                                // handler itself only checks subscribed.
                                getString(R.string.button_select_program_cap)
                            }
                            // Subscribed membership program
                            subscribed -> {
                                getString(R.string.buy_membership_subscription)
                            }
                            else -> {
                                getString(R.string.button_submit_cap)
                            }
                        }
                        btSubmit.show()
                        // The listener captures this Content's values, and each later Content
                        // replaces it with fresh ones.
                        btSubmit.setOnClickListener {
                            handleSubmitClick(
                                subscribed,
                                detailMembership,
                                bundleAnalytics,
                                responseForm,
                                merchant,
                                it
                            )
                        }
                    }
                    else -> {
                        // Any other state hides the button, so submitting needs loaded Content.
                        btSubmit.hide()
                    }
                }
            }

            // The policy link text is bound through an observer that the view model builds for
            // tvTermsAndPrivacy.
            viewModel.policyLinkState.observe(
                viewLifecycleOwner,
                viewModel.bindPolicyLink(tvTermsAndPrivacy, this@DetailFormFragment)
            )
        }
    }

    companion object
}
