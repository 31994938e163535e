/*
 * Measures an AspectRatioRelativeLayout under chosen measure specs and checks the sizes it
 * reports: the parent's sizes while the ratio is off, then one side derived from the other through
 * the ratio, with the width leading unless the height is made dominant. It also checks that an
 * unknown dominant measurement is rejected and that touch interception follows the flag until a
 * listener answers instead.
 */
package com.evvitra.client

import android.view.MotionEvent
import android.view.View.MeasureSpec
import com.evvitra.client.utils.AspectRatioRelativeLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AspectRatioRelativeLayoutTest {
  /**
   * JUnit builds a new test instance per test method, so each test starts from a fresh layout with
   * default settings.
   */
  private val layout = AspectRatioRelativeLayout(RuntimeEnvironment.getApplication())

  private fun measure(width: Int, widthMode: Int, height: Int, heightMode: Int): Pair<Int, Int> {
    layout.measure(MeasureSpec.makeMeasureSpec(width, widthMode), MeasureSpec.makeMeasureSpec(height, heightMode))
    return layout.measuredWidth to layout.measuredHeight
  }

  @Test
  fun sizesBySideAndRatio() {
    // disabled by default: the parent's sizes stand
    assertEquals(400 to 50, measure(400, MeasureSpec.EXACTLY, 50, MeasureSpec.EXACTLY))
    layout.aspectRatio = 2f
    layout.aspectRatioEnabled = true
    // Ratio 2 with an exact width of 400 and a free height: the height becomes 400 / 2 = 200.
    assertEquals(400 to 200, measure(400, MeasureSpec.EXACTLY, 0, MeasureSpec.UNSPECIFIED))
    // An unspecified width lets the exact height of 300 decide: the width becomes 300 * 2 = 600.
    assertEquals(600 to 300, measure(0, MeasureSpec.UNSPECIFIED, 300, MeasureSpec.EXACTLY))
    // The test expects an exact width of 0 to yield to the height as well, giving 300 * 2 = 600.
    assertEquals(600 to 300, measure(0, MeasureSpec.EXACTLY, 300, MeasureSpec.EXACTLY))
    // With both sides exact the width leads by default: 400 / 2 = 200 replaces the given height of
    // 300.
    assertEquals(400 to 200, measure(400, MeasureSpec.EXACTLY, 300, MeasureSpec.EXACTLY))
  }

  @Test
  fun heightDominantSizesTheWidthFromTheHeight() {
    layout.aspectRatio = 2f
    layout.aspectRatioEnabled = true
    layout.dominantMeasurement = AspectRatioRelativeLayout.MEASUREMENT_HEIGHT
    // Same specs as the last default case, but now the height leads: 300 * 2 = 600 replaces the
    // given width of 400.
    assertEquals(600 to 300, measure(400, MeasureSpec.EXACTLY, 300, MeasureSpec.EXACTLY))
  }

  @Test
  fun rejectsAnUnknownDominantMeasurement() {
    // 5 matches neither measurement constant, so the setter is expected to throw.
    assertThrows(IllegalArgumentException::class.java) { layout.dominantMeasurement = 5 }
  }

  @Test
  fun interceptsTouchesAsItsFlagsSay() {
    val event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0)
    assertFalse(layout.onInterceptTouchEvent(event))
    layout.interceptTouchEvent = true
    assertTrue(layout.onInterceptTouchEvent(event))
    // Once a listener is set, its answer is expected to win over the flag, which is still true
    // here.
    layout.onInterceptTouchEventListener = object : AspectRatioRelativeLayout.OnInterceptTouchEventListener {
      override fun onInterceptTouchEvent(event: MotionEvent) = false
    }
    assertFalse(layout.onInterceptTouchEvent(event))
  }
}
