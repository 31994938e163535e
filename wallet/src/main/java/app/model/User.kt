package app.model

import kotlinx.serialization.Serializable

/** The signed-in user, as AppDatabase keeps it. */
@Serializable
data class User(
    val id: String? = null,
    val name: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val photoUrl: String? = null,
    val countryCode: String? = null,
    val gender: String? = null,
    val birthday: String? = null,
    val language: String? = null,
    val loginType: String? = null,
)
