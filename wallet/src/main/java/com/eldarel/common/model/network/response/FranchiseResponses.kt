/*
 * Answers of the franchise store calls: a store's detail, a page of its items, its share text and
 * link, and a plain action message.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

/** A franchise (ambassador) store, found by the wallet that runs it. */
@Serializable
data class AmbassadorDetailResponse(val data: AmbassadorDetail? = null)

/**
 * Every field is optional, so an empty object decodes to a detail made only of nulls.
 */
@Serializable
data class AmbassadorDetail(
    val id: String? = null,
    val code: String? = null,
    val name: String? = null,
    val summary: String? = null,
)

/** One page of a store's items. */
@Serializable
data class AmbassadorItemsResponse(val data: List<AmbassadorItemDto>? = null)

/** An item as the backend gives it: prices in money, stock null when unlimited. */
@Serializable
data class AmbassadorItemDto(
    val id: String,
    val name: String,
    val title: String? = null,
    val images: List<String> = emptyList(),
    val isOnline: Boolean = false,
    val originalPrice: Double? = null,
    val salePrice: Double? = null,
    val reward: String? = null,
    val discount: String? = null,
    val description: String? = null,
    val tnc: String? = null,
    val stock: Int? = null,
)

/** The text and link that share a store or one of its items. */
@Serializable
data class ShareAmbassadorResponse(val message: String? = null, val link: String? = null, val imageUrl: String? = null)

/**
 * Unlike AmbassadorDetailResponse, data here has no default, so an answer without it fails
 * decoding.
 */
@Serializable
data class ResponseShareAmbassador(val data: ShareAmbassadorResponse)

/**
 * Just an optional message.
 */
@Serializable
data class ActionResponse(val message: String? = null)
