package com.eldarel.wallet.datasource.db.cache.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/** One of the user's delivery addresses; zone: the delivery area the backend prices. */
@Parcelize
@Serializable
data class ShippingAddress(
    val id: String? = null,
    val label: String? = null,
    val recipientName: String? = null,
    val phoneNumber: String? = null,
    val fullAddress: String? = null,
    val city: String? = null,
    val postalCode: String? = null,
    val region: String? = null,
    val zone: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
) : Parcelable
