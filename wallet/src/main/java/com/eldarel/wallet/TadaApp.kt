/*
 * Creates, once per process, the objects the wallet's screens share, and makes ViewModelFactory's
 * dependencies reachable through the Application. Every repository, database and client is lazy,
 * so each is built on first use, and building one builds what it takes: userRepo builds both
 * databases and apiService. onCreate only prepares the token store, remote config and push
 * messaging. The session, token and redeem time live in the wallet preferences under PreferenceKey
 * names.
 */
package com.eldarel.wallet

import android.app.Application
import android.content.SharedPreferences
import android.location.Geocoder
import android.telephony.TelephonyManager
import androidx.core.content.edit
import app.core.AppUtils
import app.core.PushMessageHandler
import app.model.User
import app.repo.user.UserRepo
import card.CardRepo
import com.eldarel.wallet.datasource.db.app.AppDatabase
import com.eldarel.wallet.datasource.db.cache.CacheDatabase
import com.eldarel.wallet.ui.profile.biometric.BiometricPrefs
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.urbanairship.UAirship
import config.RemoteConfig
import json.JsonCodec
import network.ApiClient
import network.ApiService
import prefs.PreferenceKey
import repository.AuthRepository
import repository.CountryCodeRepository
import repository.DistributionRepository
import repository.FileRepository
import repository.GlobalRepository
import repository.LocationRepository
import repository.OpenMembershipRepository
import repository.RegionRepository
import repository.RegistrationRepository
import repository.SettingRepository
import session.TokenManager
import usecase.LogoutUseCase

/**
 * The wallet's Application: its settings and the app-wide objects the screens share.
 */
class TadaApp : Application() {
    /**
     * Created on first use; onCreate reads it first, by passing it to TokenManager.init.
     */
    val sharedPref: SharedPreferences by lazy { getSharedPreferences("wallet", MODE_PRIVATE) }

    /** The biometric records, per user (BiometricPrefs). */
    val pinPref: SharedPreferences by lazy { getSharedPreferences("wallet_pin", MODE_PRIVATE) }

    /**
     * One client, shared by every repository below that talks to the backend.
     */
    val apiService: ApiService by lazy { ApiClient.create(this) }
    val appDatabase by lazy { AppDatabase(this) }
    val cacheDatabase by lazy { CacheDatabase(this) }
    val userRepo by lazy { UserRepo(this, appDatabase, cacheDatabase, apiService) }
    val cardRepo by lazy { CardRepo(apiService) }
    val biometricPrefs by lazy { BiometricPrefs(this) }
    val logoutUseCase by lazy { LogoutUseCase(userRepo, this) }
    val openMembershipRepository by lazy { OpenMembershipRepository(this, apiService) }
    val distributionRepository by lazy { DistributionRepository(apiService) }
    val settingRepository by lazy { SettingRepository(apiService) }
    val countryCodeRepository by lazy { CountryCodeRepository() }
    val regionRepository by lazy { RegionRepository(apiService) }
    val authRepository by lazy { AuthRepository(apiService) }
    val fileRepository by lazy { FileRepository() }
    val globalRepository by lazy { GlobalRepository(apiService) }
    val registrationRepository by lazy { RegistrationRepository(apiService) }
    val locationRepository by lazy { LocationRepository(this) }
    val geocoder by lazy { Geocoder(this) }
    /**
     * Built at the first push message, not at startup.
     */
    private val pushMessageHandler by lazy { PushMessageHandler(this) }

    override fun onCreate() {
        super.onCreate()
        // TokenManager gets the wallet preferences before remote config or push messaging start.
        TokenManager.init(sharedPref)
        RemoteConfig.initialize()
        // takeOff must come before UAirship.shared(), which the next line calls to register the
        // push listener.
        UAirship.takeOff(this)
        UAirship.shared().pushManager.addPushListener { message -> pushMessageHandler.handlePushMessage(message) }
    }

    /** How the session's user signs in, "email" or "phone" (AppUtils.LoginTypeHelper); null without one. */
    fun loginMethod(): String? = sharedPref.getString(PreferenceKey.UserSession.toString(), null)
        ?.let { JsonCodec.json().decodeFromString(User.serializer(), it).loginType }
        ?.let { AppUtils.LoginTypeHelper.getLoginType(it) }

    /** Marks now as the time the cards' balances changed (PreferenceKey.RedeemStamp). */
    fun refreshRedeemStamp() {
        // edit without commit applies asynchronously: the in-memory value changes at once and the
        // write to storage follows.
        sharedPref.edit { putLong(PreferenceKey.RedeemStamp.toString(), System.currentTimeMillis()) }
    }

    /** The dial code of the SIM card's country, 62 (Indonesia) without one. */
    fun getCountryCode(): String {
        // An empty ISO code, as without a SIM card, gives 0 below and so the default.
        val country = (getSystemService(TELEPHONY_SERVICE) as TelephonyManager).simCountryIso.uppercase()
        // For example, "SG" gives 65, while an unknown or empty region gives 0, which takeIf turns
        // into null.
        return PhoneNumberUtil.getInstance().getCountryCodeForRegion(country).takeIf { it != 0 }?.toString() ?: "62"
    }

    /** Stores the session token that goes with each request to the backend. */
    fun updateToken(token: String) {
        // commit = true writes to storage synchronously on the calling thread before returning.
        sharedPref.edit(commit = true) { putString(PreferenceKey.TokenJWT.toString(), token) }
    }
}
