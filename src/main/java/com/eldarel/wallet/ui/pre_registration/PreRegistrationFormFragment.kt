/*
 * Shows a pre-registration form as a RecyclerView list, keeps the answers in the view model, and
 * on a debounced tap of the register button validates and submits them. On success it logs an
 * analytics event, hands the response back to the host activity as a RESULT_OK extra and finishes
 * that activity. A successful KTP field answer starts identity-card OCR, and the result is stored
 * in the view model's ocrState. The view model reads its inputs from one merged bundle: the card
 * id and craftsman phone come from the host activity's intent, and the identity image and OCR data
 * come from this fragment's arguments.
 */
package com.eldarel.wallet.ui.pre_registration

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.DEFAULT_ARGS_KEY
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.core.AnalyticsLogger
import app.core.DensityUtils
import app.core.ErrorDialogHelper
import app.core.setHtml
import app.core.setOnDebouncedClick
import com.eldarel.common.model.network.response.OcrIdentityCardResponse
import com.eldarel.wallet.R
import com.eldarel.wallet.common.adapter.form.FormAdapter
import com.eldarel.wallet.common.adapter.form.FormAdapterHost
import com.eldarel.wallet.databinding.FragmentPreRegistrationFormBinding
import com.eldarel.wallet.utils.hide
import com.eldarel.wallet.utils.show
import com.eldarel.wallet.utils.showErrorMessage
import dagger.hilt.android.AndroidEntryPoint
import app.form.decoration.SpacingItemDecoration
import viewbinding.viewBinding
import flows.collectIn
import app.form.model.FormQuestion
import app.form.result.FormAnswerResult
import state.UiState

@AndroidEntryPoint
class PreRegistrationFormFragment : BaseFormFragment(R.layout.fragment_pre_registration_form) {

    private val binding: FragmentPreRegistrationFormBinding by viewBinding(FragmentPreRegistrationFormBinding::bind)

    /**
     * This runs when viewModel is first accessed. Setting DEFAULT_ARGS_KEY replaces the
     * fragment-arguments bundle that the default extras would otherwise carry under that key, so
     * all four values must be copied here. Any missing value goes in as null.
     */
    override val viewModel: PreRegistrationFormViewModel by viewModels(extrasProducer = {
        MutableCreationExtras(defaultViewModelCreationExtras).apply {
            // These two values come from the activity intent, not the fragment arguments. They are
            // null if there is no host activity or the extra is absent.
            val cardId = hostActivity?.intent?.getStringExtra("ARG_CARD_ID")
            val craftsmanPhoneNumber =
                hostActivity?.intent?.getStringExtra("ARG_CRAFTMAN_PHONE_NUMBER")
            val identityImage = arguments?.getString("IDENTITY_IMAGE")
            val identityData =
                arguments?.getParcelable<OcrIdentityCardResponse>("IDENTITY_DATA")
            // ViewModelFactory makes the view model from these four values.
            set(DEFAULT_ARGS_KEY, bundleOf("ARG_CARD_ID" to cardId, "ARG_CRAFTMAN_PHONE_NUMBER" to craftsmanPhoneNumber,
                "IDENTITY_IMAGE" to identityImage, "IDENTITY_DATA" to identityData))
        }
    })

    /**
     * The same host instance is used by the adapter, the register validation, the answer provider
     * and the resultFlow observer. Keeping one instance lets errors and results refer to the same
     * form state.
     */
    private val formAdapterHost =
        FormAdapterHost(this, FormAdapterHost.FormType.PRE_REGISTRATION)
    /**
     * Each change passes the answers to the view model. viewModel.answers is then what validation,
     * submitForms and the answer provider read.
     */
    override val formAdapter = FormAdapter(formAdapterHost) {
        viewModel.setAnswers(it)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // region INITIAL VIEW
        initToolbar(binding.root, R.string.btn_register)

        binding.recyclerView.apply {
            adapter = formAdapter
            layoutManager = LinearLayoutManager(requireContext())
            addItemDecoration(SpacingItemDecoration(true, spaceSize = DensityUtils.dpToPx(16)))
        }

        binding.bRegister.setOnDebouncedClick {
            // The question list is the key set of formAnswerMap, in the map's iteration order. The
            // observer below builds the list the same way.
            val formList = viewModel.formListData.value.formAnswerMap.keys.toList()
            // If validation returns Invalid, errors are marked per field and a message is shown,
            // and register is never called.
            when (val validation = formAdapterHost.validate(formList, viewModel.answers)) {
                is FormAdapterHost.ValidationResult.Invalid -> {
                    formAdapter.showErrors(validation.errors)
                    showErrorMessage(message = validation.message)
                }

                FormAdapterHost.ValidationResult.Valid -> {
                    // The callback runs for each state. The loader is visible only while the state
                    // is Loading and is dismissed on any other state, including errors.
                    viewModel.register { state ->
                        if (state is UiState.Loading) {
                            loader?.show()
                        } else {
                            loader?.dismiss()
                        }

                        when (state) {
                            is UiState.UiSuccess -> {
                                // Example: with a craftsman phone the event is
                                // "pre_register_others" and carries both the user and card
                                // bundles. Without one it is "pre_register_submit" with only the
                                // user bundle.
                                val eventName =
                                    if (viewModel.hasCraftsmanPhone) "pre_register_others" else "pre_register_submit"
                                AnalyticsLogger.getInstance().logEvent(
                                    eventName,
                                    Bundle().apply {
                                        putAll(
                                            AnalyticsLogger.AnalyticsBundleBuilder.userBundle(
                                                viewModel.userFlow.value
                                            )
                                        )
                                        if (viewModel.hasCraftsmanPhone) {
                                            putAll(
                                                AnalyticsLogger.AnalyticsBundleBuilder.cardBundle(
                                                    viewModel.cardDetailFlow.value
                                                )
                                            )
                                        }
                                    }
                                )

                                // The result is set before finish so the caller receives RESULT_OK
                                // with the response under "RESULT_PRE_REGISTRATION_RESPONSE". If
                                // hostActivity is null, neither step happens.
                                hostActivity?.apply {
                                    val data = Intent()
                                    data.putExtra(
                                        "RESULT_PRE_REGISTRATION_RESPONSE",
                                        state.data.result
                                    )
                                    setResult(Activity.RESULT_OK, data)
                                }
                                hostActivity?.finish()
                            }

                            is UiState.UiError -> {
                                ErrorDialogHelper.showError(this, state.error)
                            }

                            else -> {
                                // Do nothing
                            }
                        }
                    }
                }
            }
        }
        // endregion

        formAdapterHost.setAnswerProvider { viewModel.answers }
        // The view model gets this fragment along with the terms text view it binds.
        viewModel.bind(binding.tvTermsAndPrivacy, fragment = this)

        // region OBSERVER
        viewModel.formListData.collectIn(viewLifecycleOwner.lifecycleScope) { formData ->
            val formList = formData.formAnswerMap.keys.toList()
            // Each emission resubmits the whole list together with the current answers, so values
            // already entered stay filled in when the form data changes.
            formAdapter.submitForms(formList, viewModel.answers, formData.defaultCountryCode)

            with(binding) {
                // The required-field label is shown if at least one question is required, and
                // hidden otherwise.
                if (formList.any { it.isRequired }) {
                    tvRequiredLabel.setHtml(0, 1, getString(R.string.label_the_field_is_required))
                    tvRequiredLabel.show()
                } else {
                    tvRequiredLabel.hide()
                }
            }
        }
        // endregion

        formAdapterHost.resultFlow.collectIn(viewLifecycleOwner.lifecycleScope) { result ->
            if (result is FormAnswerResult.FormAnswerSuccess &&
                result.question.type == FormQuestion.FieldType.KTP
            ) {
                // Only a successful answer to a KTP question reaches here. Its answer value is
                // sent as the image to OCR.
                viewModel.ocrIdentityCardImage(result.answer.value) { uiState ->
                    if (uiState is UiState.Loading) {
                        loader?.show()
                    } else {
                        loader?.dismiss()
                    }

                    when (uiState) {
                        is UiState.UiSuccess -> {
                            // The OCR data is stored together with the image value it came from,
                            // so later readers of ocrState get both.
                            viewModel.ocrState.value =
                                OcrState(uiState.data, result.answer.value)
                        }

                        is UiState.UiError -> {
                            ErrorDialogHelper.showError(this, uiState.error)
                        }

                        else -> Unit
                    }
                }
            }
        }

        // This runs on every merchantInfo emission and replaces the toolbar set earlier. The
        // template form title is used when present, otherwise the register label.
        viewModel.merchantInfo.collectIn(viewLifecycleOwner.lifecycleScope) {
            initToolbar(
                binding.root,
                it?.preRegistrationTemplateForm?.title ?: getString(R.string.btn_register)
            )
        }
    }

    companion object {

        /**
         * Builds the two argument keys that the extras producer reads. The card id and phone
         * number are not included because they are read from the activity intent.
         */
        fun createArguments(
            ocrIdentityCardResponse: OcrIdentityCardResponse,
            identityCardImage: String
        ) = bundleOf(
            "IDENTITY_DATA" to ocrIdentityCardResponse,
            "IDENTITY_IMAGE" to identityCardImage
        )
    }
}
