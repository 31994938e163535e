/*
 * Holds remote settings decoded from JSON with kotlinx serialization. Every property has a
 * default, so a key missing from the config decodes as null instead of failing.
 */
package com.eldarel.common.model.remote_config

import kotlinx.serialization.Serializable

/** The app's remote settings (Remote Config key "app_config"). */
@Serializable
data class AppConfig(
    val contact: Contact? = null,
    val privacyPolicyUrl: String? = null,
    val termsUrl: String? = null,
    val helpUrl: String? = null,
    val otpWhatsapp: Boolean? = null,
    val otpSms: Boolean? = null,
) {
    /** Whether a PIN-reset code may go by WhatsApp; null when the config is silent. */
    fun whatsappEnabled(): Boolean? = otpWhatsapp

    /**
     * Whether a PIN-reset code may go by SMS; this is null, as opposed to false, when the config
     * is silent.
     */
    fun smsEnabled(): Boolean? = otpSms

    /** channel: where messages go ("whatsapp"), to the number. */
    @Serializable
    data class Contact(
        val whatsapp: Channel? = null,
        val email: Channel? = null,
        val call: Channel? = null,
        val channel: String? = null,
        val number: String? = null,
    )

    /** A way to reach support: its label, and the number or address. */
    @Serializable
    data class Channel(val label: String? = null, val value: String? = null)
}

/** The payment methods of subscriptions (Remote Config key "payment_subscription"). */
@Serializable
data class PaymentSubscription(val payments: List<Payment>? = null) {
    /**
     * One entry of payments; either field may be absent from the config and then decodes as null.
     */
    @Serializable
    data class Payment(val type: String? = null, val label: String? = null)
}
