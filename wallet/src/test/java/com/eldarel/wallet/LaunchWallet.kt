/*
 * Runs the app end to end under Robolectric with native graphics: a local backend is started, the
 * developer URL preference is pointed at it, and a signed-up user's token is stored before the
 * splash screen starts. The activity the splash then launches is built from the recorded intent,
 * and the main looper is pumped so its asynchronous loading can finish. The resulting view tree is
 * printed as text and rendered to a PNG file.
 */
package com.eldarel.wallet

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.edit
import backend.Backend
import com.eldarel.wallet.ui.splash.SplashActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import prefs.PreferenceKey

/**
 * The start command (README): starts the backend stand-in with a signed-up user, points the app at it through the
 * developer settings, opens the launcher, prints the texts of the screen it leads to and saves its picture to
 * target/wallet-start.png. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchWallet {
  @Test
  fun start() {
    val backend = Backend().start()
    val app = RuntimeEnvironment.getApplication() as TadaApp
    // commit = true writes the preferences synchronously, so the splash built below already reads
    // dev mode and the backend's URL.
    app.sharedPref.edit(commit = true) {
      putBoolean(PreferenceKey.DevMode.toString(), true)
      putString(PreferenceKey.DevUrl.toString(), backend.url)
    }
    app.updateToken(backend.signUp("Dewi Lestari", "dewi@mail.example", "081234567890", "123456"))

    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    // Robolectric does not start the next screen by itself; it records the intent the splash
    // started, and that intent's component class name is used to build the same activity with the
    // same intent.
    val next: Intent = shadowOf(splash).nextStartedActivity
    val screen = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(android.app.Activity::class.java), next)
      .setup().get()
    // Thirty rounds of idling the main looper with 50 ms real sleeps, about 1.5 seconds in all,
    // let background work post its results to the main thread before the view is captured.
    repeat(30) {
      ShadowLooper.idleMainLooper()
      Thread.sleep(50)
    }
    val root = screen.window.decorView
    printTexts(root)
    // Bitmap.createBitmap rejects a zero width or height, so this depends on setup having laid out
    // the decor view.
    val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    // The path is relative to the working directory the test runs in.
    val file = File("target/wallet-start.png")
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("Screen saved to ${file.absolutePath}")
    backend.stop()
  }

  /**
   * Walks the view tree depth first and prints every visible TextView whose text is not blank,
   * subclasses such as buttons included; a view that is not VISIBLE is skipped together with all
   * of its children.
   */
  private fun printTexts(view: View) {
    if (view.visibility != View.VISIBLE) return
    if (view is TextView && view.text.isNotBlank()) println("${view.javaClass.simpleName}: ${view.text}")
    if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
  }
}
