/*
 * Runs the launcher activity under Robolectric with native graphics, lets the main looper run for
 * a while, prints every visible non-blank text in the window and saves the drawn window as a PNG.
 */
package com.evvitra.client

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evvitra.client.ui.MainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The start command (README): the host opens the launcher activity, then the screen's texts are printed and
 * its picture saved to target/client-start.png. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchClient {
  @Test
  fun start() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // Twenty rounds of 100 ms looper time plus 50 ms real sleep let posted work and timers, such
    // as the countdown's ticks, run before the capture.
    repeat(20) {
      ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
      Thread.sleep(50)
    }
    val root = activity.window.decorView
    printTexts(root)
    // Needs a laid-out window: a width or height of 0 would make createBitmap throw.
    val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    val file = File("target/client-start.png")
    // Quality 100 has no effect for PNG, which is lossless.
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("Screen saved to ${file.absolutePath}")
  }

  private fun printTexts(view: View) {
    // A hidden or gone view skips its whole subtree, so texts inside it are not printed.
    if (view.visibility != View.VISIBLE) return
    if (view is TextView && view.text.isNotBlank()) println("${view.javaClass.simpleName}: ${view.text}")
    if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
  }
}
