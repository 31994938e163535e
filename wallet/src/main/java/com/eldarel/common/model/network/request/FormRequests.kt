/*
 * Region names to look up, in five mutable lists from country down to area, each empty until a
 * caller adds to it.
 */
package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

/** The region names of a form's answers, whose ids the backend looks up. */
@Serializable
class SearchRegionIdsRequest(
    val countries: MutableList<String> = mutableListOf(),
    val provinces: MutableList<String> = mutableListOf(),
    val cities: MutableList<String> = mutableListOf(),
    val suburbs: MutableList<String> = mutableListOf(),
    val areas: MutableList<String> = mutableListOf(),
) {
    /**
     * True only when all five lists are empty; a single city name makes it false.
     */
    fun isEmpty() = countries.isEmpty() && provinces.isEmpty() && cities.isEmpty() && suburbs.isEmpty() && areas.isEmpty()
}
