/*
 * Covers the target achievement screen opened through a link, and its period picker. A link with
 * no card goes from the main screen to the target screen, which toasts and finishes at once. The
 * picker test builds a navigation host by hand and opens the period sheet with a list of cycles
 * and the selected one. It reads the rows straight from the list adapter and expects the tapped
 * cycle back in the saved state of the entry left on top.
 */
package com.eldarel.wallet

import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import com.eldarel.wallet.base.BaseActivity
import com.eldarel.wallet.ui.activities.MainActivity
import com.eldarel.wallet.ui.home.detail.targetAchievement.SelectPeriodGroupBottomSheet
import com.eldarel.wallet.ui.home.detail.targetAchievement.TargetAchievementActivity
import com.eldarel.wallet.ui.home.detail.targetAchievement.model.Cycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TargetAchievementTest : WalletTest() {
  @Test
  fun aLinkWithoutACardShowsTheErrorAndEnds() {
    val link = Uri.parse("Wallet://app.example/target-achievement")
    val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).setData(link)).setup().get()
    val started = shadowOf(main).nextStartedActivity
    assertEquals(TargetAchievementActivity::class.java.name, started.component!!.className)
    val activity = Robolectric.buildActivity(TargetAchievementActivity::class.java, started).setup().get()
    assertEquals("No card was given", ShadowToast.getTextOfLatestToast())
    assertTrue(activity.isFinishing)
  }

  /** The sheet opened by the target screen, which is not in this repository: a plain fragment stands at its place. */
  @Test
  fun thePeriodSheetMarksTheCurrentCycleAndReturnsTheOneTapped() {
    // A bare BaseActivity is enough here, since it only has to supply the fragment manager that
    // holds the navigation host.
    val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
    val host = NavHostFragment()
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
    val navController = host.navController
    val graph = navController.navInflater.inflate(R.xml.nav_target_achievement)
    graph.addDestination(navController.navigatorProvider.getNavigator(FragmentNavigator::class.java).createDestination().apply {
      id = R.id.targetAchievementFragment
      setClassName(Fragment::class.java.name)
    })
    // The extra destination is added before the graph is handed to the controller, so the graph
    // the controller gets already contains it.
    navController.graph = graph
    val month = Cycle(R.string.yes)
    val year = Cycle(R.string.no)
    // The second cycle is passed as the selected one; titles come from string resources, so the
    // rows read Yes and No.
    navController.navigate(R.id.selectPeriodGroupBottomSheet, SelectPeriodGroupBottomSheet.createArgs(arrayListOf(month, year), year))
    waitUntil { host.childFragmentManager.fragments.any { it is SelectPeriodGroupBottomSheet } }
    val sheet = host.childFragmentManager.fragments.filterIsInstance<SelectPeriodGroupBottomSheet>().single()

    val list = sheet.requireView() as ListView
    // Rows are built directly from the adapter, one per cycle, with no recycled view passed in.
    val rows = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
    assertEquals(listOf("Yes", "No"), rows.map { it.requireViewById<TextView>(R.id.title).text.toString() })
    val icons = rows.map { it.requireViewById<ImageView>(R.id.icon) }
    // The selected cycle gets the active dot and no tint; every other row gets a circle tinted
    // gray.
    assertEquals(listOf(R.drawable.ic_circle, R.drawable.ic_active_dot), icons.map { shadowOf(it.drawable).createdFromResId })
    assertEquals(app.getColor(R.color.gray_d9), icons[0].imageTintList!!.defaultColor)
    assertNull(icons[1].imageTintList)

    rows[0].performClick()
    // Tapping a row closes the sheet, and the result is read only after the sheet is gone.
    waitUntil { !sheet.isAdded }
    // The chosen cycle is written under this key into the saved state of the back stack entry that
    // is current once the sheet has closed.
    assertEquals(month, navController.currentBackStackEntry!!.savedStateHandle.get<Cycle>("nav_select_period"))
  }
}
