/*
 * Answers of the lead-generation calls: a store's detail, the user's lead counts and rewards, a
 * page of offers and the share text. The reward and offer lists are nullable and may also hold
 * null entries.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

/** A lead-generation store: mglId is the masked program id its shares go by. */
@Serializable
data class LeadsGenerationsDetailResponse(val data: Data? = null) {
    @Serializable
    data class Data(
        val mglId: String? = null,
        val storeName: String? = null,
        val imageUrl: String? = null,
        val categories: List<Category>? = null,
    ) {
        /**
         * title is required; id may be null.
         */
        @Serializable
        data class Category(val id: String? = null, val title: String)
    }
}

/** The user's leads in the program by state, and the rewards they brought. */
@Serializable
data class LeadGenerationsSummaryResponse(val data: Data? = null) {
    /**
     * Counts are nullable, so a missing count reads as null rather than zero.
     */
    @Serializable
    data class Data(
        val pending: Int? = null,
        val approved: Int? = null,
        val rejected: Int? = null,
        val rewards: List<Reward?>? = null,
    )

    @Serializable
    data class Reward(val name: String? = null, val type: String? = null, val value: Double? = null)
}

/** One page of the store's offers. */
@Serializable
data class LeadGenerationItemListResponse(val items: List<LeadGenerationItem?>? = null)

/**
 * id, name and maskedProgramId are required; an offer missing any of them fails decoding of the
 * page.
 */
@Serializable
data class LeadGenerationItem(
    val id: String,
    val type: String? = null,
    val name: String,
    val imageUrl: String? = null,
    val maskedProgramId: String,
    val rewards: List<Reward>? = null,
) {
    @Serializable
    data class Reward(val name: String? = null, val amount: Double? = null)
}

/** The text and link that share a store or an offer of it. */
@Serializable
data class LeadGenerationShareResponse(val data: Data? = null) {
    /**
     * text, link and image are all optional.
     */
    @Serializable
    data class Data(val text: String? = null, val link: String? = null, val imageUrl: String? = null)
}
