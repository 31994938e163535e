/*
 * Reads the app's settings from Firebase Remote Config. initialize starts a fetch and activation
 * without waiting, and every getter decodes the active JSON value again on each call, with no
 * caching.
 */
package config

import com.eldarel.common.model.remote_config.AppConfig
import com.eldarel.common.model.remote_config.PaymentSubscription
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import json.JsonCodec
import kotlinx.serialization.KSerializer

/**
 * The app's settings from Firebase Remote Config, each a JSON text under its key.
 */
object RemoteConfig {
    private const val APP_CONFIG = "app_config"
    private const val PAYMENT_SUBSCRIPTION = "payment_subscription"

    /** Fetches the remote values and makes them active. */
    fun initialize() {
        // The returned task is not awaited, so reads before it completes see the defaults or the
        // values activated earlier.
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
    }

    /** The support contact that chats go to. */
    val contact: AppConfig.Contact? get() = getAppConfig()?.contact

    fun getAppConfig(): AppConfig? = read(APP_CONFIG, AppConfig.serializer())

    fun getPaymentSubscription(): PaymentSubscription? = read(PAYMENT_SUBSCRIPTION, PaymentSubscription.serializer())

    /** Null when the key has no value or its text is not of the expected shape. */
    private fun <T> read(key: String, serializer: KSerializer<T>): T? = try {
        FirebaseRemoteConfig.getInstance().getString(key).takeIf { it.isNotEmpty() }
            ?.let { JsonCodec.json().decodeFromString(serializer, it) }
    } catch (e: Exception) {
        // Any exception is printed and swallowed, not only a decoding one.
        e.printStackTrace()
        null
    }
}
