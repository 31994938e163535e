/*
 * Builds fixtures for open-membership tests. question() turns one field into the JSON object the
 * backend stores, and program() registers a program from those questions with an optional plan and
 * policy. open() follows the program's deep link through MainActivity and then builds the activity
 * that MainActivity started, so link routing is exercised too. It keeps the controller for
 * subclasses, and row() and answers() read the shown form, so they only work after open() has
 * returned.
 */
package com.eldarel.wallet

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import backend.Memberships
import com.eldarel.wallet.ui.activities.MainActivity
import com.eldarel.wallet.ui.activities.OpenMembershipActivity
import com.eldarel.wallet.ui.membership.detail.MembershipDetailViewModel
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The Coffee Club of Kopi Kita, an open-membership program, and its form opened from the program's link. */
abstract class OpenMembershipTest : WalletTest() {
  /**
   * Set by open(); because it is lateinit, reading it before open() runs throws.
   */
  lateinit var controller: ActivityController<OpenMembershipActivity>

  fun question(id: String, type: String, title: String, required: Boolean = false, extra: JsonObject? = null, options: List<String> = emptyList()) =
    buildJsonObject {
      put("id", id)
      put("type", type)
      put("title", title)
      put("isRequired", required)
      // When extra is null the "additional" key is left out entirely, rather than written as JSON
      // null.
      extra?.let { put("additional", it) }
      put("options", buildJsonArray { options.forEach { add(it) } })
    }

  fun program(
    vararg questions: JsonObject,
    isProgram: Boolean = false,
    isDependent: Boolean = false,
    plan: Memberships.Plan? = null,
    policy: Memberships.Policy? = null,
  ): Memberships.Program = backend.memberships.addProgram(
    "Coffee Club", "Kopi Kita", buildJsonArray { questions.forEach { add(it) } },
    isProgram = isProgram, isDependent = isDependent, plans = plan?.let { listOf(it) }, plan = plan, policy = policy,
  )

  /** The link's page, opened from the main screen; the form once its rows show. */
  fun open(id: String): OpenMembershipActivity {
    val link = Uri.parse("Wallet://app.example/open-membership/$id")
    val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).setData(link)).setup().get()
    controller = Robolectric.buildActivity(OpenMembershipActivity::class.java, shadowOf(main).nextStartedActivity).setup()
    val host = controller.get()
    // Waits for the first row or for the activity to finish, so a link the screen rejects ends the
    // wait instead of hanging it.
    waitUntil { host.isFinishing || (host.findViewById<RecyclerView>(R.id.recyclerView)?.childCount ?: 0) > 0 }
    return host
  }

  /**
   * Throws via !! when the position has no bound view holder, such as a row outside the laid-out
   * range.
   */
  fun OpenMembershipActivity.row(position: Int): View =
    requireViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(position)!!.itemView

  fun OpenMembershipActivity.answers() =
    ViewModelProvider(supportFragmentManager.fragments.first())[MembershipDetailViewModel::class.java].answers.mapKeys { it.key.id }
}
