/*
 * Hosts the signed-in screens and routes a deep link on start. onCreate resolves the intent's link
 * to a destination, copies the link's arguments into the intent's extras and navigates there, then
 * asks the view model for the user's profile. On first creation it asks the view model whether to
 * offer biometric login. Each answer to that offer ends by passing true or false to
 * setBiometricPromptDisplayed.
 */
package com.eldarel.wallet.ui.activities

import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.navigation.fragment.NavHostFragment
import app.core.DeepLinkResolver
import com.eldarel.wallet.R
import com.eldarel.wallet.base.BaseActivity
import com.eldarel.wallet.base.safeNavigate
import com.eldarel.wallet.ui.home.MainViewModel
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import state.UiState

/**
 * The signed-in user's screens (nav_main), starting at the profile. Loads the user, and offers biometric login
 * once after sign-in.
 */
class MainActivity : BaseActivity() {
    private val viewModel by viewModels<MainViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val navController = (supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment).navController
        // A link that resolves to no destination is ignored: no extras are added and no navigation
        // happens.
        intent.dataString?.let { link ->
            val destination = DeepLinkResolver.resolve(this, link) ?: return@let
            // the view models its screens share (activityViewModels) read the link's arguments too
            intent.putExtras(DeepLinkResolver.arguments(link))
            // Navigates only when the link's destination is not the one already showing, so that
            // screen is not opened twice.
            if (navController.currentDestination?.id != destination) {
                navController.safeNavigate(destination, DeepLinkResolver.arguments(link))
            }
        }

        viewModel.getUserProfile()
        // Runs only on first creation, so a rotation or a restore does not offer biometric login
        // again.
        if (savedInstanceState == null) offerBiometric()
    }

    private fun offerBiometric() {
        viewModel.promptUseBiometric { shouldPrompt ->
            if (!shouldPrompt) return@promptUseBiometric
            MaterialAlertDialogBuilder(this)
                .setTitle(R.string.biometric_prompt_title)
                .setMessage(R.string.biometric_prompt_message)
                .setPositiveButton(R.string.yes) { _, _ -> enableBiometric() }
                .setNegativeButton(R.string.no) { _, _ -> viewModel.setBiometricPromptDisplayed(false) }
                .show()
        }
    }

    /** The PIN given at sign-in becomes the biometric PIN once the backend confirms it. */
    private fun enableBiometric() {
        // Refusing the dialog passes false. Every path here passes true: a saved PIN, a save error
        // or a rejected PIN.
        viewModel.verifyBiometricInitializationPIN { verified ->
            if (verified) {
                viewModel.savePinForBiometric { state ->
                    if (state is UiState.UiError) Toast.makeText(this, state.error.message, Toast.LENGTH_LONG).show()
                    viewModel.setBiometricPromptDisplayed(true)
                }
            } else {
                Toast.makeText(this, R.string.biometric_pin_invalid, Toast.LENGTH_LONG).show()
                viewModel.setBiometricPromptDisplayed(true)
            }
        }
    }
}
