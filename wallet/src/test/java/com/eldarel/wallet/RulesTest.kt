/*
 * Checks, without opening any screen, phone number parsing, biometric PIN storage and the
 * NetworkState values that API calls turn into. It also covers developer overrides of the backend
 * address, basic credential and device id, deep link resolution, page and status helpers, and
 * config fallbacks. Several tests swap the token with updateToken or stop the backend to force the
 * failing paths.
 */
package com.eldarel.wallet

import androidx.core.content.edit
import app.core.AppUtils
import app.core.DeepLinkResolver
import app.core.HtmlPageBuilder
import app.core.PhoneNumberHelper
import backend.Backend
import com.eldarel.common.model.network.request.UsersProfileRequest
import com.eldarel.wallet.model.PhoneNumber
import com.google.i18n.phonenumbers.NumberParseException
import kotlinx.coroutines.runBlocking
import network.NetworkState
import network.safeApiCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import prefs.PreferenceKey
import result.ApiResult

/** The rules the wallet's screens rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest : WalletTest() {
  @Test
  fun phoneNumbersAreKeptInternational() {
    assertEquals("+6281234567890", PhoneNumber.parse("081234567890").fullNumber())
    assertEquals("+6591234567", PhoneNumber.parse("+65 9123 4567").fullNumber())
    // from accepts formatted international text and gives the same number that parse makes from
    // the national form.
    assertEquals(PhoneNumber.parse("081234567890"), PhoneNumber.from("+62 812-3456-7890"))
    assertThrows(NumberParseException::class.java) { PhoneNumber.parse("no number") }
    // Where parse throws, from keeps the raw text instead.
    assertEquals("no number", PhoneNumber.from("no number").fullNumber())
    // The country code 62 is stripped from the front, leaving 81234567890.
    assertEquals(81234567890L, PhoneNumberHelper.parseNationalNumber("6281234567890", 62))
  }

  @Test
  fun biometricPinsAreKeptPerUserAndNeedTheHardware() {
    val dewi = PhoneNumber.parse("081234567890")
    val budi = PhoneNumber.parse("085700000000")
    val prefs = app.biometricPrefs
    prefs.savePin(dewi, "id-1", "111111")
    prefs.savePin(null, "id-2", "222222")
    prefs.setBiometricPromptDisplayed(dewi, "id-1", true)
    // A PIN saved under a phone number is found by that number whatever id is asked for; with no
    // number, the id is the key.
    assertEquals("111111", prefs.getPin(dewi, "other"))
    assertEquals("222222", prefs.getPin(null, "id-2"))
    assertFalse(prefs.hasPin(budi, null))
    // saving the record keeps what it held
    prefs.saveInfo(dewi, null)
    // Clearing the PIN kept under an id leaves the one kept under a number.
    prefs.clearPin(null, "id-2")
    assertTrue(prefs.hasPin(dewi, null))
    assertFalse(prefs.hasPin(null, "id-2"))
    // the prompt waits for a PIN from the sign-in and shows once
    assertFalse(prefs.shouldPromptBiometric(budi, null))
    prefs.saveInitializationPin("333333")
    // Once an initialization PIN is saved, a number with nothing stored qualifies for the prompt,
    // while a number whose prompt was already displayed does not.
    assertTrue(prefs.shouldPromptBiometric(budi, null))
    assertFalse(prefs.shouldPromptBiometric(dewi, null))
  }

  @Test
  fun callsTurnBackendErrorsAndLostConnectionsIntoStates() = runBlocking {
    app.updateToken("unknown")
    val refused = safeApiCall { app.apiService.getUserProfile() }
    // An unknown token gets a 401 ResponseError with the backend's message, and the repository
    // maps it to ApiResult.ApiError.
    assertEquals(NetworkState.ApiError.ResponseError(401, "Your session has ended, please sign in again"), refused)
    assertTrue(app.userRepo.getUserProfile() is ApiResult.ApiError)

    backend.stop()
    // A stopped backend yields an ErrorMessage state, returned rather than thrown.
    assertTrue(safeApiCall { app.apiService.getUserProfile() } is NetworkState.ApiError.ErrorMessage)
  }

  @Test
  fun developerSettingsCarryBasicAuthAndDeviceId() = runBlocking {
    // The gated backend demands the given basic credential; DevUrl points the app at it and
    // DevDeviceId supplies the device id.
    val gated = Backend(basic = "dXNlcjpwYXNz").start()
    val token = gated.signUp("Sari", null, "081300000000", "123456")
    app.updateToken(token)
    app.sharedPref.edit(commit = true) {
      putString(PreferenceKey.DevUrl.toString(), gated.url)
      putString(PreferenceKey.DevDeviceId.toString(), "device-7")
    }
    // Without DevBasic the request lacks the credential and is refused with a 401.
    assertEquals(401, (safeApiCall { app.apiService.getUserProfile() } as NetworkState.ApiError.ResponseError).code)

    app.sharedPref.edit(commit = true) { putString(PreferenceKey.DevBasic.toString(), "dXNlcjpwYXNz") }
    assertTrue(safeApiCall { app.apiService.setPushNotificationId() } is NetworkState.Success)
    // The push id the backend records is the DevDeviceId value.
    assertEquals("device-7", gated.account(token)!!.pushId)
    gated.stop()
  }

  @Test
  fun profileUpdateIsStoredOnlyWhenTheBackendTakesIt() = runBlocking {
    val updated = app.userRepo.updateUser(UsersProfileRequest(fullName = "Dewi L."))
    assertTrue(updated is NetworkState.Success)
    assertEquals("Dewi L.", app.userRepo.getCurrentUser()!!.name)

    app.updateToken("unknown")
    app.userRepo.updateUser(UsersProfileRequest(fullName = "Nobody"))
    // A refused update leaves the stored name as it was.
    assertEquals("Dewi L.", app.userRepo.getCurrentUser()!!.name)
  }

  @Test
  fun linksResolveOnlyToTheAppsOwnPages() {
    assertEquals(R.id.profileFragment, DeepLinkResolver.resolve(app, "wallet://app.example/profile"))
    // Only the app's own scheme and host resolve; an https link or another host gives null.
    assertNull(DeepLinkResolver.resolve(app, "https://app.example/profile"))
    assertNull(DeepLinkResolver.resolve(app, "Wallet://elsewhere.example/profile"))
    assertEquals("7", DeepLinkResolver.arguments("wallet://app.example/profile?cardId=7").getString("cardId"))
  }

  @Test
  fun pagesTakeTheThemesColoursAndAPendingSellPointOrderAwaitsApproval() {
    assertTrue(HtmlPageBuilder(app).buildPage("Hi").contains("color: #000000;"))
    val steps = AppUtils.StatusMapper.getStatusData("pending", isExternal = false, isSellPoint = true)!!
    // activeAt indexes the step list, and for a pending sell-point order it lands on the
    // waiting-approval step.
    assertEquals(R.string.status_waiting_approval, steps.dataRes[steps.activeAt])
  }

  @Test
  fun pageAddressesFallBackWhenTheConfigHasNone() {
    remoteConfig("app_config", """{"termsUrl":"","privacyPolicyUrl":"https://wallet.example/privacy"}""")
    // An empty termsUrl counts as none and falls back to the built-in address, while a non-empty
    // privacy address is used as given.
    assertEquals("https://www.vendor.example/page/terms-and-conditions-app", AppUtils.getTermsUrl())
    assertEquals("https://wallet.example/privacy", AppUtils.getPrivacyPolicyUrl())
  }
}
