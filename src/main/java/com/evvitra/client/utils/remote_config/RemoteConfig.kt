/*
 * Reads app version limits from Firebase Remote Config. initialize applies the fetch settings and
 * starts a fetch-and-activate. getVersion later decodes the JSON string stored under the
 * android_version key into a Version.
 */
package com.evvitra.client.utils.remote_config

import com.evvitra.client.utils.jsonConfiguration
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import kotlinx.serialization.decodeFromString

class RemoteConfig {
    companion object {
        private const val ANDROID_VERSION = "android_version"

        fun initialize() {
            FirebaseRemoteConfig.getInstance().apply {
                setConfigSettingsAsync(getConfig().build())
                // The returned task is not awaited, so getVersion can see previously activated
                // values until this fetch completes.
                fetchAndActivate()
            }
        }

        /**
         * Fetches are limited to at most one per 10 seconds.
         */
        fun getConfig(): FirebaseRemoteConfigSettings.Builder {
            return FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(10)
        }

        fun getVersion(): Version? {
            try {
                val version = FirebaseRemoteConfig.getInstance().getString(ANDROID_VERSION)
                // An empty value or a decode failure gives null instead of throwing.
                if (version.isNotEmpty()) {
                    return jsonConfiguration.decodeFromString<Version>(version)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
    }
}
