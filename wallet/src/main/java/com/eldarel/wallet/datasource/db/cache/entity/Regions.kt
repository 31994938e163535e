/*
 * Plain records of places, each implementing java.io.Serializable so that it can travel whole in
 * an Intent or Bundle, parents included. A lower level holds its parents as nullable objects, so a
 * City without a province carries null there instead of failing. A SubDistrict holds its city both
 * directly and through its district.
 */
package com.eldarel.wallet.datasource.db.cache.entity

import java.io.Serializable

// The regions a form's answers name, each with the regions above it.

data class Country(val regionId: String, val name: String, val countryCode: String, val isSupported: Boolean) : Serializable

data class Province(val regionId: String, val name: String, val country: Country?, val code: String?) : Serializable

data class City(val regionId: String, val name: String, val province: Province?, val country: Country?) : Serializable

data class District(val regionId: String, val name: String, val isSupported: Boolean, val city: City?) : Serializable

data class SubDistrict(
    val regionId: String,
    val name: String,
    val isSupported: Boolean,
    val city: City?,
    val district: District?,
) : Serializable

/** A country's ISO code and name, and the code its phone numbers dial. */
data class CountryCode(val code: String, val name: String, val dialCode: String) : Serializable
