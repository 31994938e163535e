package com.eldarel.wallet.model

import com.eldarel.wallet.datasource.db.cache.entity.ShippingAddress
import kotlinx.serialization.Serializable

/**
 * A store of the catalog. isDelivery: couriers deliver from it; shippingProvider: who quotes its deliveries;
 * fixedAddress: the only address its orders go to.
 */
@Serializable
data class CatalogStore(
    val id: String? = null,
    val name: String? = null,
    val address: String? = null,
    val latitude: String? = null,
    val longitude: String? = null,
    val isDelivery: Boolean = false,
    val shippingProvider: String? = null,
    val fixedAddress: ShippingAddress? = null,
)
