/*
 * Copies a backend profile into the User model that the app keeps.
 */
package app.mapper

import app.model.User
import com.eldarel.common.model.network.response.UserProfileResponse

object ProfileMapper {
    /**
     * Each field is copied as it is, including nulls. countryCode is not set, so it keeps its
     * default.
     */
    fun toUser(profile: UserProfileResponse.Profile): User = User(
        id = profile.id,
        name = profile.name,
        email = profile.email,
        phone = profile.phone,
        photoUrl = profile.photoUrl,
        gender = profile.gender,
        birthday = profile.birthday,
        language = profile.language,
        loginType = profile.loginType,
    )
}
