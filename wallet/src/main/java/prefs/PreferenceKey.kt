/*
 * Entries serve as keys through their names, so renaming one orphans the values already stored
 * under it.
 */
package prefs

/**
 * Keys of the app's shared preferences (TadaApp.sharedPref), used through toString().
 */
enum class PreferenceKey {
    DevMode,
    DevUrl,
    DevBasic,
    DevDeviceId,
    TokenJWT,
    UserSession,
    IS_ONBOARD,
    FORCE_REFRESH,
    RedeemStamp,
    IsAlreadyHasCards,
}
