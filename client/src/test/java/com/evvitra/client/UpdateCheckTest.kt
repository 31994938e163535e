/*
 * Checks the in-app update flow that MainActivity runs from remote version bounds. Each test
 * writes the remote JSON into a system property and activates it, and the After method clears it
 * again; launchWithFakePlay puts Play's FakeAppUpdateManager into the activity's MainViewModel
 * before setup, so the check runs against the fake. The cases cover parsing, the store-page
 * fallback without the fake, nothing when up to date, a forced immediate update below the minimum,
 * and a flexible update installed once downloaded.
 */
package com.evvitra.client

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.evvitra.client.ui.MainActivity
import com.evvitra.client.ui.MainViewModel
import com.evvitra.client.utils.remote_config.RemoteConfig
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
  private val fake = FakeAppUpdateManager(RuntimeEnvironment.getApplication())

  /** The remote setting the Remote Config stand-in serves, activated as a fetch would. */
  private fun remoteVersion(json: String?) {
    // Clearing the property leaves no remote value, so bounds set by one test do not reach the
    // next.
    if (json == null) System.clearProperty("remoteconfig.android_version")
    else System.setProperty("remoteconfig.android_version", json)
    // Activated right away, so the next read in the test already sees the new value.
    FirebaseRemoteConfig.getInstance().fetchAndActivate()
  }

  /**
   * The top-level bounds stay at 1; only the entry whose id is this package carries the test's
   * minimum and latest.
   */
  private fun bounds(minimum: Int, latest: Int) = remoteVersion(
    """{"minimum_version":1,"latest_version":1,"white_labels":[""" +
      """{"id":"com.evvitra.client","minimum_version":$minimum,"latest_version":$latest}]}""",
  )

  @After
  fun clearRemote() = remoteVersion(null)

  /** Opens the launcher with its view model talking to Play's fake update manager. */
  private fun launchWithFakePlay(): ActivityController<MainActivity> {
    val controller = Robolectric.buildActivity(MainActivity::class.java)
    // ViewModelProvider returns the same instance to the same owner later, so the field swapped
    // here is already in place when setup runs the update check.
    val viewModel = ViewModelProvider(controller.get())[MainViewModel::class.java]
    // appUpdateManager is private, so reflection opens it and replaces it with the fake.
    MainViewModel::class.java.getDeclaredField("appUpdateManager").apply { isAccessible = true }.set(viewModel, fake)
    controller.setup()
    idle()
    return controller
  }

  /**
   * Five short rounds let posted work and callbacks finish before the assertions run.
   */
  private fun idle() = repeat(5) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }

  @Test
  fun remoteVersionIsReadFromRemoteConfig() {
    bounds(55, 56)
    assertEquals(56, RemoteConfig.getVersion()!!.whiteLabels!!.single().latestVersion)
    remoteVersion("not json")
    // Text that is not JSON is expected to give null rather than throw.
    assertNull(RemoteConfig.getVersion())
  }

  @Test
  fun playUnavailableFallsBackToTheStorePageWhenBehindLatest() {
    bounds(1, 56)
    // No fake is injected here; the test expects a view intent for the store page because the
    // installed version is behind latest 56.
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    idle()
    val store = shadowOf(activity).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, store.action)
    assertEquals("https://play.google.com/store/apps/details?id=com.evvitra.client", store.dataString)
  }

  @Test
  fun upToDateOrNoRemoteVersionStartsNothing() {
    // Latest 54 counts as up to date here, so no activity may be started.
    bounds(1, 54)
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    idle()
    assertNull(shadowOf(activity).nextStartedActivity)
  }

  @Test
  fun belowMinimumForcesImmediateUpdateAndCancelClosesTheApp() {
    bounds(55, 56)
    // Play reports version 60 available while the installed version is below minimum 55, so the
    // immediate flow is expected.
    fake.setUpdateAvailable(60)
    val activity = launchWithFakePlay().get()
    assertTrue(fake.isImmediateFlowVisible)

    // a failed update checks again
    fake.userRejectsUpdate()
    // Rejecting hides the flow; the failed result must start the check again, which shows the flow
    // anew.
    shadowOf(activity).callOnActivityResult(AppUpdateType.IMMEDIATE, ActivityResult.RESULT_IN_APP_UPDATE_FAILED, null)
    idle()
    assertTrue(fake.isImmediateFlowVisible)

    // Cancelling a forced update is expected to finish the activity.
    shadowOf(activity).callOnActivityResult(AppUpdateType.IMMEDIATE, Activity.RESULT_CANCELED, null)
    assertTrue(activity.isFinishing)
  }

  @Test
  fun theInstalledVersionIsComparedWithTheMinimum() {
    val app = RuntimeEnvironment.getApplication()
    // An installed version of 55 meets the minimum, so only the optional confirmation prompt
    // should appear, not the immediate flow.
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 55
    bounds(55, 56)
    fake.setUpdateAvailable(60)
    launchWithFakePlay()
    assertFalse(fake.isImmediateFlowVisible)
    assertTrue(fake.isConfirmationDialogVisible)
  }

  @Test
  fun flexibleUpdateIsCompletedOnceDownloaded() {
    bounds(1, 56)
    fake.setUpdateAvailable(60, AppUpdateType.FLEXIBLE)
    launchWithFakePlay()
    assertTrue(fake.isConfirmationDialogVisible)
    assertFalse(fake.isImmediateFlowVisible)
    fake.userAcceptsUpdate()
    // Download events are replayed in order; once the download completes, the app is expected to
    // complete the update, which shows the install splash.
    fake.downloadStarts()
    fake.downloadCompletes()
    idle()
    assertTrue(fake.isInstallSplashScreenVisible)
  }
}
