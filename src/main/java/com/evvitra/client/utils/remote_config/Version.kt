/*
 * Serializable form of the android_version JSON: global minimum and latest version numbers, plus
 * per-white-label limits keyed by id.
 */
package com.evvitra.client.utils.remote_config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * whiteLabels is nullable, so a null white_labels value still decodes.
 */
@Serializable
data class Version(
    @SerialName("minimum_version")
    val minimumVersion: Int,

    @SerialName("latest_version")
    val latestVersion: Int,

    @SerialName("white_labels")
    val whiteLabels: List<WhiteLabel>?
) {
    @Serializable
    data class WhiteLabel(
        @SerialName("id")
        val id: String,

        @SerialName("minimum_version")
        val minimumVersion: Int,

        @SerialName("latest_version")
        val latestVersion: Int
    )
}
