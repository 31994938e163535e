/*
 * Checks Utils.getCountdown, which splits the span from a start to an end time into zero-padded
 * days, hours and minutes.
 */
package com.evvitra.client

import com.evvitra.client.utils.Utils
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test

class UtilsTest {
  @Test
  fun countdownSplitsDaysHoursMinutesAndEndsUnderAMinute() {
    val span = TimeUnit.DAYS.toMillis(1) + TimeUnit.HOURS.toMillis(2) + TimeUnit.MINUTES.toMillis(5) + 30_000
    // 1 d 2 h 5 min 30 s gives 01, 02, 05: the leftover seconds are dropped.
    assertEquals(listOf("01", "02", "05"), Utils.getCountdown(1000, 1000 + span))
    assertEquals(emptyList<String>(), Utils.getCountdown(0, 59_999))
    assertEquals(emptyList<String>(), Utils.getCountdown(5000, 0))
  }
}
