/*
 * Base for the Robolectric tests. Before each test it starts a fresh backend, points the app at it
 * through the developer settings, and signs up and signs in a user whose PIN is PIN. Tests then
 * drive activities and use waitUntil to let the main looper run while the backend answers. After
 * each test the backend stops, Remote Config values set through remoteConfig are cleared, and any
 * exception thrown on another thread fails the test.
 */
package com.eldarel.wallet

import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.widget.TextView
import androidx.core.content.edit
import backend.Backend
import com.eldarel.wallet.ui.activities.MainActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import prefs.PreferenceKey

/** The wallet against its backend stand-in, with a signed-in user: Dewi, 081234567890, PIN 123456. */
abstract class WalletTest {
  val app get() = RuntimeEnvironment.getApplication() as TadaApp
  lateinit var backend: Backend
  lateinit var token: String
  /**
   * Filled from whichever thread fails, hence a copy-on-write list; only the first entry is
   * reported.
   */
  private val uncaught = java.util.concurrent.CopyOnWriteArrayList<Throwable>()

  @Before
  fun signIn() {
    Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught += e }
    backend = Backend().start()
    // Written with commit so the settings are stored before the token is set and before any screen
    // reads them.
    app.sharedPref.edit(commit = true) {
      putBoolean(PreferenceKey.DevMode.toString(), true)
      putString(PreferenceKey.DevUrl.toString(), backend.url)
    }
    token = backend.signUp("Dewi Lestari", "dewi@mail.example", "081234567890", PIN)
    app.updateToken(token)
  }

  @After
  fun stopBackend() {
    Thread.setDefaultUncaughtExceptionHandler(null)
    backend.stop()
    // Undoes every remoteConfig call of the test, then fetches again so the cleared values take
    // effect.
    System.getProperties().stringPropertyNames().filter { it.startsWith("remoteconfig.") }.forEach(System::clearProperty)
    FirebaseRemoteConfig.getInstance().fetchAndActivate()
    // Thrown last, after cleanup, so a failure on another thread still fails the test without
    // leaving the backend running.
    uncaught.firstOrNull()?.let { throw AssertionError("uncaught exception", it) }
  }

  /** A Remote Config value, fetched and activated. */
  fun remoteConfig(key: String, json: String) {
    System.setProperty("remoteconfig.$key", json)
    FirebaseRemoteConfig.getInstance().fetchAndActivate()
  }

  /** Runs the main looper until the condition holds; the backend answers on other threads. */
  fun waitUntil(condition: () -> Boolean) {
    // At most 500 rounds of 20 ms, about ten seconds, before the test fails.
    repeat(500) {
      ShadowLooper.idleMainLooper()
      if (condition()) return
      Thread.sleep(20)
    }
    throw AssertionError("condition not met")
  }

  /** The main screen, once the profile shows the user the backend gave. */
  fun launchMain(): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    waitUntil { activity.requireViewById<TextView>(R.id.tvName).text.isNotEmpty() }
    return activity
  }

  /**
   * Fails with a NullPointerException when no dialog has been shown.
   */
  fun latestDialogMessage(): String =
    ShadowDialog.getLatestDialog()!!.requireViewById<TextView>(android.R.id.message).text.toString()

  fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()!!

  /** The latest analytics event of the name, as the log has it. */
  fun lastEvent(name: String) = ShadowLog.getLogsForTag("Analytics").last { it.msg.startsWith(name) }.msg

  /** An app that takes shares of text. */
  fun installApp(packageName: String) = shadowOf(app.packageManager).addResolveInfoForIntent(
    Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(packageName),
    ResolveInfo().apply { activityInfo = ActivityInfo().apply { this.packageName = packageName; name = "Share" } },
  )

  companion object {
    const val PIN = "123456"
  }
}
