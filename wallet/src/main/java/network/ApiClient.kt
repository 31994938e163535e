/*
 * Builds the Retrofit ApiService on one OkHttp client whose interceptor rewrites every request
 * from stored preferences. The base host and path, the headers and the device id are worked out
 * per request, so a change to the settings applies to the next call without rebuilding the client.
 */
package network

import android.annotation.SuppressLint
import android.provider.Settings
import com.eldarel.wallet.TadaApp
import json.JsonCodec
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import prefs.PreferenceKey
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Builds the ApiService. Each request reads the settings anew: the developer settings (DevMode with DevUrl,
 * DevBasic and DevDeviceId) point it at another server, and the session token (TokenJWT) goes with it.
 */
object ApiClient {
    /**
     * Retrofit's base, which must end in '/'; the interceptor replaces its host anyway, with this
     * same value outside developer mode.
     */
    const val BASE_URL = "https://api.wallet.example/"
    const val TOKEN_HEADER = "X-Token"
    const val DEVICE_HEADER = "X-Device-Id"

    fun create(app: TadaApp): ApiService {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val prefs = app.sharedPref
                val devMode = prefs.getBoolean(PreferenceKey.DevMode.toString(), false)
                // An unset or unparsable DevUrl falls back to BASE_URL, and so do stored developer
                // values while DevMode is off.
                val base = (if (devMode) prefs.getString(PreferenceKey.DevUrl.toString(), null) else null)
                    ?.toHttpUrlOrNull() ?: BASE_URL.toHttpUrl()
                val request = chain.request()
                val url = request.url.newBuilder()
                    .scheme(base.scheme).host(base.host).port(base.port)
                    .encodedPath(base.encodedPath.trimEnd('/') + request.url.encodedPath)
                    .build()
                // header() replaces any header of the same name that the call already set.
                val builder = request.newBuilder().url(url).header(DEVICE_HEADER, deviceId(app, devMode))
                prefs.getString(PreferenceKey.TokenJWT.toString(), null)?.let { builder.header(TOKEN_HEADER, it) }
                val basic = if (devMode) prefs.getString(PreferenceKey.DevBasic.toString(), null) else null
                // The stored text goes in as it is, so it must already be encoded credentials.
                if (!basic.isNullOrEmpty()) builder.header("Authorization", "Basic $basic")
                chain.proceed(builder.build())
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(JsonCodec.json().asConverterFactory("application/json".toMediaType()))
            .build()
            .create(ApiService::class.java)
    }

    @SuppressLint("HardwareIds")
    private fun deviceId(app: TadaApp, devMode: Boolean): String {
        val devId = if (devMode) app.sharedPref.getString(PreferenceKey.DevDeviceId.toString(), null) else null
        // The developer id comes first, then the platform's ANDROID_ID, then an empty string.
        return devId ?: Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }
}
