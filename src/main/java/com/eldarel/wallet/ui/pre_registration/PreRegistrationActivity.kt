/*
 * Hosts the pre-registration navigation flow and picks which screen it opens on, based on whether
 * the merchant's form asks for a KTP. The nested VM loads merchant info on the IO dispatcher and
 * publishes the answer as true, false or null while still loading. onCreate collects that value
 * and sets the navigation graph once, using it to choose the start destination. A fragment result
 * listener handles OCR results and navigates to the form with the parsed card data and the image
 * path.
 */
package com.eldarel.wallet.ui.pre_registration

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.eldarel.common.model.network.response.OcrIdentityCardResponse
import com.eldarel.wallet.R
import com.eldarel.wallet.base.BaseActivity
import com.eldarel.wallet.base.BaseViewModel
import app.form.model.FormQuestion
import app.form.model.FormQuestion.FieldType
import app.form.model.fieldTypeOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import repository.GlobalRepository

class PreRegistrationActivity : BaseActivity() {

    companion object {
        fun newIntent(
            context: Context,
            cardId: String?,
            craftmanPhoneNumber: String?,
        ) = Intent(context, PreRegistrationActivity::class.java).apply {
            putExtra("ARG_CARD_ID", cardId)
            putExtra("ARG_CRAFTMAN_PHONE_NUMBER", craftmanPhoneNumber)
        }

        private fun PreRegistrationActivity.onOcrResult(
            navController: NavController,
            result: Bundle
        ) {
            // An empty result bundle is ignored, so no navigation happens.
            result.takeIf { !it.isEmpty }?.let {
                val imagePath = it.getString(
                    "RESULT_OCR_IDENTITY_CARD_IMAGE"
                )
                val ocrIdentityCardResponse = it.getParcelable<OcrIdentityCardResponse>(
                    "RESULT_OCR_IDENTITY_CARD_RESPONSE"
                )
                // Both the image path and the parsed response are required; if either is missing,
                // the result is dropped without feedback.
                if (imagePath != null && ocrIdentityCardResponse != null) {
                    // Posting to the content view runs the navigation on a later main-thread pass
                    // instead of inside the result callback.
                    findViewById<FrameLayout>(android.R.id.content)?.post {
                        navigateToForm(navController, ocrIdentityCardResponse, imagePath)
                    }
                }
            }
        }

        private fun navigateToForm(
            navController: NavController,
            ocrIdentityCardResponse: OcrIdentityCardResponse,
            imagePath: String
        ) {
            // The form fragment receives the OCR data only through the bundle built by
            // createArguments.
            navController.navigate(
                R.id.craftmanPreRegistrationFormFragment,
                PreRegistrationFormFragment.createArguments(
                    ocrIdentityCardResponse,
                    imagePath
                )
            )
        }
    }

    class VM(
        private val globalRepo: GlobalRepository
    ) : BaseViewModel() {
        /**
         * Null means the merchant info has not been read yet, and the activity sets no graph while
         * it stays null.
         */
        val ktpRequired = MutableStateFlow<Boolean?>(null)

        init {
            // If getMerchantInfo returns null, or there is no template form, orEmpty yields an
            // empty list and find returns null, so ktpRequired becomes false and the flow skips
            // straight to the form.
            scope.launch(Dispatchers.IO) {
                val merchantInfo = globalRepo.getMerchantInfo()
                // The KTP step is needed when the merchant's pre-registration form has a KTP field
                ktpRequired.value = merchantInfo?.preRegistrationTemplateForm?.forms
                    .orEmpty()
                    .find { FormQuestion.fieldTypeOf(it.type, it.name) == FieldType.KTP } != null
            }
        }
    }

    private val viewModel by viewModels<VM>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pre_registration)
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment)

        val navGraph = navController.navInflater.inflate(R.xml.pre_registration_nav)

        // The results are keyed on REQUEST_OCR_IDENTITY_CARD and delivered only while this
        // activity's lifecycle allows.
        supportFragmentManager.setFragmentResultListener(
            "REQUEST_OCR_IDENTITY_CARD",
            this
        ) { _, bundle ->
            onOcrResult(navController, bundle)
        }

        lifecycleScope.launch {
            // Collection restarts whenever the lifecycle returns to CREATED. The
            // currentDestination check keeps those restarts, and any repeated emissions, from
            // resetting the graph.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.ktpRequired.collectLatest { ktpRequired ->
                    // The start destination is chosen only while no graph has been set yet
                    if (navController.currentDestination == null) {
                        // A null value does nothing, so the screen waits for the next emission.
                        when (ktpRequired) {
                            true -> {
                                navGraph.setStartDestination(R.id.preRegistrationFragment)
                                navController.setGraph(navGraph, bundleOf())
                            }
                            false -> {
                                navGraph.setStartDestination(R.id.craftmanPreRegistrationFormFragment)
                                navController.setGraph(navGraph, bundleOf())
                            }
                            else -> {}
                        }
                    }
                }
            }
        }
    }
}
