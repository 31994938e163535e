/*
 * Sends pushes through the UAirship push manager the app set up and checks what each one becomes.
 * Every push becomes an inbox entry read back from InboxStore. The level-up push alone also
 * becomes a pop-up row in the in_app_message table, which popUps reads straight from the app
 * database.
 */
package com.eldarel.wallet

import androidx.core.os.bundleOf
import app.core.InboxStore
import com.urbanairship.UAirship
import com.urbanairship.push.PushMessage
import inbox.InAppMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import prefs.PreferenceKey

/** Pushes reach the handler the app registers at its start. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
  private val app get() = RuntimeEnvironment.getApplication() as TadaApp

  /**
   * Each push is taken to add exactly one inbox entry, so the last entry is the one just sent.
   */
  private fun push(vararg extras: Pair<String, String>): InAppMessage {
    UAirship.shared().pushManager.receive(PushMessage(bundleOf(*extras)))
    return InboxStore.messages.last()
  }

  private fun popUps(): List<InAppMessage> =
    app.appDatabase.readableDatabase.rawQuery("SELECT title, message, payload, type, extras FROM in_app_message", null)
      .use { cursor ->
        generateSequence {
          // Columns are read in the order of InAppMessage's constructor, so the query and this
          // call must change together.
          if (cursor.moveToNext()) InAppMessage(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4))
          else null
        }.toList()
      }

  @Test
  fun levelUpIsAPopUpAndOtherPushesGoToTheInboxOnly() {
    val levelUp = push(
      PushMessage.EXTRA_TITLE to "Congratulations",
      PushMessage.EXTRA_ALERT to "You are Gold now",
      PushMessage.EXTRA_ACTIONS to """{"^d":"wallet://app.example/card/42"}""",
      "LevelUpModalMessage" to "Welcome to Gold",
    )
    // The LevelUpModalMessage text replaces the alert, the link under the ^d action becomes the
    // payload and the type is LEVEL_UP; the push also sets the force-refresh flag.
    assertEquals(InAppMessage("Congratulations", "Welcome to Gold", "wallet://app.example/card/42", "LEVEL_UP", null), levelUp)
    assertEquals(listOf(levelUp), popUps())
    assertTrue(app.sharedPref.getBoolean(PreferenceKey.FORCE_REFRESH.toString(), false))

    // the first type that the link names wins; the referral text replaces the alert
    val plain = push(
      PushMessage.EXTRA_ALERT to "New perks",
      PushMessage.EXTRA_ACTIONS to """{"^d":"wallet://app.example/perks/card"}""",
      "tada_referral_message" to "Budi joined with your code",
    )
    assertEquals(InAppMessage(null, "Budi joined with your code", "wallet://app.example/perks/card", "PERKS", "{}"), plain)

    val rating = push(PushMessage.EXTRA_ALERT to "Rate your visit", "StoreRating" to """{"storeId":"7"}""")
    // With no link the payload is an empty string and the alert is dropped, while the StoreRating
    // JSON becomes the extras.
    assertEquals(InAppMessage(null, null, "", "SHOW_TRANSACTION_RATING", """{"storeId":"7"}"""), rating)
    assertEquals(InboxStore.messages.takeLast(3), listOf(levelUp, plain, rating))
    // The inbox holds all three in order, yet the pop-up table still holds only the level-up.
    assertEquals(listOf(levelUp), popUps())
  }
}
