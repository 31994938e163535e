/*
 * Serializable record of a user's id, optional PIN and prompt-shown flag.
 */
package com.eldarel.wallet.ui.profile.biometric

import kotlinx.serialization.Serializable

@Serializable
data class BiometricInfo(
    val id: String,
    val pin: String? = null,
    val biometricPromptDisplayed: Boolean = false
)
