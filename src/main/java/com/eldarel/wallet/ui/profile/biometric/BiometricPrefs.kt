/*
 * Keeps per-user biometric state as JSON in the app's pinPref preferences, keyed by phone number
 * or else email. Every write goes through updateInfo, which reads the current record, applies an
 * edit to it (or to a new one) and commits synchronously. Reads decode the same entry and give
 * null when it is missing or unreadable. A separate initialization PIN sits under a fixed key and
 * feeds shouldPromptBiometric.
 */
package com.eldarel.wallet.ui.profile.biometric

import android.content.SharedPreferences

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.core.content.edit

import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.model.PhoneNumber

import json.JsonCodec

class BiometricPrefs(private val application: TadaApp) {
    /**
     * Checked once at construction, so this instance does not see later changes to enrolled
     * biometrics.
     */
    private val biometricAvailable =
        BiometricManager.from(application)
            .canAuthenticate(
                BIOMETRIC_STRONG
            ) ==
            BIOMETRIC_SUCCESS

    private fun updateInfo(
        phoneNumber: PhoneNumber?,
        email: String?,
        editFunction: (BiometricInfo) -> BiometricInfo
    ) {
        // Entries are keyed by phone number, falling back to the email address.
        val key = phoneNumber?.fullNumber() ?: email ?: return

        // readInfo resolves the same key, so a missing or undecodable entry is replaced by a new
        // record holding only the id.
        val readInfo = readInfo(phoneNumber, email)
        val biometricInfo = editFunction(readInfo ?: BiometricInfo(key))

        try {
            val infoString = JsonCodec.json().encodeToString(
                BiometricInfo.serializer(),
                biometricInfo
            )
            // commit = true writes synchronously, so a read straight after sees the new value.
            application.pinPref.edit(commit = true) {
                putString(
                    key, infoString
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun readInfo(phoneNumber: PhoneNumber?, email: String?): BiometricInfo? {
        return try {
            val pinString = application.pinPref.getString(phoneNumber?.fullNumber() ?: email, null)
            pinString?.let { s ->
                JsonCodec.json().decodeFromString(
                    BiometricInfo.serializer(),
                    s
                )
            }
        } catch (e: Exception) {
            // Malformed JSON yields null here, which makes updateInfo start over from a new
            // record.
            e.printStackTrace()
            null
        }
    }

    fun isBiometricAvailable(): Boolean {
        return biometricAvailable
    }

    fun hasPin(phoneNumber: PhoneNumber?, email: String?): Boolean {
        return readInfo(
            phoneNumber, email
        )?.pin?.let {
            // A PIN counts only with strong biometrics available, so a stored blank PIN such as "
            // " gives false.
            biometricAvailable && it.isNotBlank()
        } ?: false
    }

    fun getPin(phoneNumber: PhoneNumber?, email: String?): String? {
        return readInfo(phoneNumber, email)?.pin
    }

    fun savePin(phoneNumber: PhoneNumber?, email: String?, pin: String) {
        updateInfo(
            phoneNumber, email
        ) {
            it.copy(
                pin = pin
            )
        }
    }

    /** Keeps a record for the user, with what it held before. */
    fun saveInfo(phoneNumber: PhoneNumber?, email: String?) {
        // The identity edit still writes, so it creates an id-only record when none exists.
        updateInfo(phoneNumber, email) { it }
    }

    fun clearPin(phoneNumber: PhoneNumber?, email: String?) {
        updateInfo(
            phoneNumber, email
        ) {
            it.copy(
                pin = null
            )
        }
    }

    fun setBiometricPromptDisplayed(
        phoneNumber: PhoneNumber?,
        email: String?,
        value: Boolean
    ) {
        updateInfo(
            phoneNumber, email
        ) {
            it.copy(biometricPromptDisplayed = value)
        }
    }

    fun shouldPromptBiometric(phoneNumber: PhoneNumber?, email: String?): Boolean {
        val info = readInfo(
            phoneNumber, email
        )
        // True only when strong biometrics work, this user has not seen the prompt yet (no record
        // counts as not shown), and an initialization PIN is stored.
        return biometricAvailable && !(info?.biometricPromptDisplayed ?: false) &&
                !getInitializationPin().isNullOrBlank()
    }

    fun getInitializationPin(): String? {
        return application.pinPref.getString(
            BIOMETRIC_INITIALIZATION_PIN, null
        )
    }

    /**
     * Passing null removes the key, as putString with null does in SharedPreferences.
     */
    fun saveInitializationPin(pin: String?) {
        application.pinPref.edit(commit = true) {
            putString(BIOMETRIC_INITIALIZATION_PIN, pin)
        }
    }

    companion object {
        private const val BIOMETRIC_SUCCESS = BiometricManager.BIOMETRIC_SUCCESS
        private const val BIOMETRIC_INITIALIZATION_PIN = "BIOMETRIC_INITIALIZATION_PIN"
    }
}
