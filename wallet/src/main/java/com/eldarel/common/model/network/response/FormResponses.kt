/*
 * Answers of the form and open-membership calls: region lookups, a program's detail, its
 * application form, the submit result, a distribution point and a policy link. Most fields default
 * to null or empty, so partial answers decode.
 */
package com.eldarel.common.model.network.response

import app.form.model.FormQuestion
import kotlinx.serialization.Serializable

/**
 * Each list is null when its key is missing, not empty as in SearchRegionIdsRequest, so a region
 * type that is absent reads as null, not as an empty list.
 */
@Serializable
class SearchRegionIdsResponse(
    val countries: MutableList<Item>? = null,
    val provinces: MutableList<Item>? = null,
    val cities: MutableList<Item>? = null,
    val suburbs: MutableList<Item>? = null,
    val areas: MutableList<Item>? = null,
) {
    /**
     * A found region with every part optional, so a name with no id still decodes.
     */
    @Serializable
    data class Item(val id: String? = null, val name: String? = null, val code: String? = null)
}

/** The regions of one type under a parent region. */
@Serializable
class RegionsResponse(val data: List<Region> = emptyList()) {
    /**
     * id and name are required; one region missing either fails decoding of the whole list.
     */
    @Serializable
    data class Region(val id: String, val name: String, val code: String? = null)
}

/** An open-membership program: its merchant, the card the member may hold, its subscription and distributors. */
@Serializable
class OpenMembershipDetailResponse(val data: Data) {
    /**
     * isProgram is false, and every other part null, when the backend leaves it out.
     */
    @Serializable
    data class Data(
        val id: String? = null,
        val programName: String? = null,
        val merchant: String? = null,
        val isProgram: Boolean = false,
        val card: Card? = null,
        val subscription: Subscription? = null,
        val giftcardRule: GiftcardRule? = null,
    )

    /**
     * cardNo is required; a card without it fails decoding.
     */
    @Serializable
    data class Card(val cardNo: String, val walletId: String? = null)

    /** plan: the id of the program the subscription sells. */
    @Serializable
    data class Subscription(val plan: String? = null, val programs: List<Program> = emptyList())

    @Serializable
    data class Program(val id: String, val name: String? = null, val price: Double? = null)

    @Serializable
    data class GiftcardRule(val distributors: List<Distributor>? = null, val altDistributors: List<Distributor>? = null) {
        @Serializable
        data class Distributor(val id: String? = null, val name: String? = null, val code: String? = null)
    }
}

/** The application form of a program; answers: what the member gave before, by question code. */
@Serializable
class OpenMembershipFormResponse(val data: Data) {
    /**
     * forms is empty and answers is an empty map when absent, so a form with no earlier answers
     * decodes.
     */
    @Serializable
    data class Data(
        val formCode: String? = null,
        val formName: String? = null,
        val countryCode: String? = null,
        val isDependent: Boolean? = null,
        val policyId: String? = null,
        val forms: List<FormQuestion> = emptyList(),
        val answers: Map<String, String> = emptyMap(),
    )
}

/**
 * success is false when absent; data reuses the Card of OpenMembershipDetailResponse.
 */
@Serializable
class OpenMembershipSubmitResponse(val success: Boolean = false, val message: String? = null, val data: OpenMembershipDetailResponse.Card? = null)

/** Where a distributor's cards are handed out. */
@Serializable
class DistributionResponse(val data: Distribution) {
    @Serializable
    data class Distribution(val id: String? = null, val name: String? = null, val address: String? = null)
}

@Serializable
class PolicyLinkResponse(val title: String? = null, val url: String? = null)
