/*
 * Exercises the lead-generation store page reached through a deep link. Each test opens
 * MainActivity with the link, follows the activity it starts into MGLActivity, and waits for
 * loading to end before checking tabs, search, sharing and error dialogs. Store contents come from
 * the backend set up in the @Before method, and later steps change them mid-test (adding offers,
 * removing one, stopping the backend) to drive the refresh and failure paths. settle advances the
 * looper clock past the search's typing pause, so typed text actually triggers a query.
 */
package com.eldarel.wallet

import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import backend.Leads
import backend.Wallets
import com.eldarel.mgl.MGLActivity
import com.eldarel.mgl.detail.item.ShareItemAdapter
import com.eldarel.mgl.detail.sell.MGLShareBottomSheet
import com.eldarel.wallet.ui.activities.MainActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Dewi's lead-generation store in program P1 (redemption R1): drinks and food she earns rewards for sharing. */
@RunWith(RobolectricTestRunner::class)
class LeadStoreTest : WalletTest() {
  /**
   * The store and the Drinks category id are kept because some tests add further offers to them
   * after setup.
   */
  private lateinit var store: Leads.Store
  private lateinit var drinks: String

  @Before
  fun store() {
    // The categories are created in the order Food, then Drinks, which is the tab order the first
    // test expects; Food gets one offer and Drinks gets two.
    store = backend.leads.addStore("P1", "R1", "Dewi Leads")
    val food = backend.leads.addCategory(store, "Food")
    drinks = backend.leads.addCategory(store, "Drinks")
    backend.leads.addOffer(store, food, "Nasi Goreng", "Points" to 2000.0)
    // Kopi Susu has two rewards, so its row shows the first one plus a count of the rest; Teh
    // Manis has none, so its reward line is hidden.
    backend.leads.addOffer(store, drinks, "Kopi Susu", "Points" to 5000.0, "Voucher" to 1.0)
    backend.leads.addOffer(store, drinks, "Teh Manis")
    // pending and the extra reward feed the seller line, whose text must begin with a summary
    // named Pending with value 2.0.
    store.pending = 2
    store.rewards += Triple("Points", "WALLET", 7000.0)
  }

  /** The link's page, opened from the main screen, once its store has answered. */
  private fun open(programId: String = "P1", mglId: String = "R1"): ActivityController<MGLActivity> {
    // The program and redemption ids travel as query parameters; an unknown pair such as P9/R9
    // leads to the not-found dialog.
    val link = Uri.parse("Wallet://app.example/mgl?program-id=$programId&mgl-id=$mglId&name=Dewi&currency=IDR")
    val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).setData(link)).setup().get()
    // Waiting for the name field to fill ensures the main screen has finished its own loading
    // before its started intent is read.
    waitUntil { main.requireViewById<TextView>(R.id.tvName).text.isNotEmpty() }
    val controller = Robolectric.buildActivity(MGLActivity::class.java, shadowOf(main).nextStartedActivity).setup()
    // Loading is over once loadingView stops being VISIBLE, whether the store answered or failed.
    waitUntil { controller.get().requireViewById<View>(R.id.loadingView).visibility != View.VISIBLE }
    settle()
    return controller
  }

  /** Past the search's pause for typing. */
  private fun settle() = ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)

  private fun MGLActivity.text(id: Int) = requireViewById<TextView>(id).text.toString()

  private fun MGLActivity.shown(id: Int) = requireViewById<View>(id).visibility == View.VISIBLE

  /** The search's offers (LeadOfferListFragment). */
  private fun MGLActivity.results() = requireViewById<View>(R.id.containerLeads).requireViewById<RecyclerView>(R.id.rvOffers)

  /** The search's empty layout. */
  private fun MGLActivity.noResults() = requireViewById<View>(R.id.containerLeads).requireViewById<View>(R.id.lytEmpty).isShown

  /**
   * Types the text, then lets the typing pause pass so that the query is sent.
   */
  private fun MGLActivity.search(text: String): RecyclerView {
    requireViewById<EditText>(R.id.etSearch).setText(text)
    settle()
    // A list left from an earlier search would not match, so this check tells new results from old
    // ones; it assumes the first hit's name contains the query, ignoring case.
    val found = { (results().adapter as ShareItemAdapter).currentList?.firstOrNull()?.name?.contains(text, true) == true }
    waitUntil { found() || noResults() }
    // Laying the list out by hand at 320 by 2000 pixels creates view holders for the visible rows,
    // which row() reads.
    results().run { measure(0, 0); layout(0, 0, 320, 2000) }
    return results()
  }

  /**
   * Throws if no view holder is bound at that position, for example because the row lies outside
   * the laid-out area.
   */
  private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

  /**
   * The bottom sheet lives in the primary navigation fragment's child manager rather than the
   * activity's, so it is looked up there; single() fails if two sheets are added at once.
   */
  private fun MGLActivity.sheet(): MGLShareBottomSheet {
    val fragments = { supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments }
    waitUntil { fragments().any { it is MGLShareBottomSheet } }
    return fragments().filterIsInstance<MGLShareBottomSheet>().single()
  }

  @Test
  fun theStoreShowsItsCategoriesAndSellerLineKeepsItsPageAndBackCloses() {
    val controller = open()
    val host = controller.get()
    assertEquals("Dewi Leads", host.text(R.id.tvStoreName))
    waitUntil { host.shown(R.id.tvSeller) }
    // Only the prefix is checked: the Pending summary of 2.0 comes first, and the reward entries
    // follow it.
    assertTrue(host.text(R.id.tvSeller), host.text(R.id.tvSeller).startsWith("by [Summary(name=Pending, value=2.0"))
    val tabs = host.requireViewById<TabLayout>(R.id.tabLayout)
    assertEquals(listOf("Food", "Drinks"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
    val pager = host.requireViewById<ViewPager2>(R.id.viewPager)
    // ViewPager2's first child is its internal RecyclerView; Food holds one offer, so the offer
    // list on its page has exactly one item.
    waitUntil { (pager.getChildAt(0) as RecyclerView).findViewById<RecyclerView>(R.id.rvOffers)?.adapter?.itemCount == 1 }
    // Exactly one view_leads log line means the page view is reported once per opening.
    assertEquals(1, ShadowLog.getLogsForTag("Analytics").count { it.msg.startsWith("view_leads") })
    assertTrue(lastEvent("view_leads").contains("mgl_id=${store.mglId}"))

    // Switching to page 1 without animation and then recreating the activity checks that the
    // selected page index is restored.
    pager.setCurrentItem(1, false)
    controller.recreate()
    waitUntil { controller.get().requireViewById<TabLayout>(R.id.tabLayout).tabCount == 2 }
    assertEquals(1, controller.get().requireViewById<ViewPager2>(R.id.viewPager).currentItem)

    controller.get().requireViewById<View>(R.id.bBack).performClick()
    assertTrue(controller.get().isFinishing)
  }

  @Test
  fun aStoreWithoutCategoriesSharesNothingAndAnUnknownOneShowsTheError() {
    // A store with no categories: its empty state shows, and sharing the store is disabled.
    backend.leads.addStore("P2", "R2", "Empty")
    val empty = open("P2", "R2").get()
    waitUntil { empty.shown(R.id.emptyState) }
    assertFalse(empty.requireViewById<View>(R.id.bShareStore).isEnabled)
    // The search state's first value shows the (empty) tab strip again when the detail came first: only the search is hidden.
    assertFalse(empty.shown(R.id.etSearch))

    // P9/R9 has no store in the backend, so the page answers with the not-found dialog.
    open("P9", "R9")
    waitUntil { latestDialog().isShowing }
    assertEquals("Store not found", latestDialogMessage())
  }

  @Test
  fun theStoreGoesToWhatsAppTheClipboardAndThroughTheSheet() {
    // A card in the store's program P1 is what lets the share event carry a card id.
    val card = backend.wallets.addCard(backend.account(token)!!, Wallets.Program("P1", "DEWI_LEADS", "Dewi Leads", "point", 1.0), 0.0)
    val host = open().get()
    // A store's share link is the backend URL followed by l/ and the store's mgl id; an offer link
    // adds the offer id after that.
    val link = "${backend.url}l/${store.mglId}"
    // No chat app is installed at this point, so the WhatsApp button falls back to a toast.
    host.requireViewById<View>(R.id.bShareWa).performClick()
    waitUntil { ShadowToast.getTextOfLatestToast() != null }
    assertEquals("Oops! Your WhatsApp is Missing", ShadowToast.getTextOfLatestToast())
    assertTrue(lastEvent("click_leads_share_store").contains("share_channel=whatsapp"))
    // the user's card of the store's program
    assertTrue(lastEvent("click_leads_share_store").contains("card_id=${card.id}"))

    host.requireViewById<View>(R.id.bCopyLink).performClick()
    val clipboard = app.getSystemService(ClipboardManager::class.java)!!
    waitUntil { clipboard.primaryClip != null }
    assertEquals(link, clipboard.primaryClip!!.getItemAt(0).text.toString())

    // Installing this package makes the sheet's button resolvable, so its click starts an activity
    // aimed at that package.
    installApp("jp.naver.line.android")
    host.requireViewById<View>(R.id.bShareStore).performClick()
    val sheet = host.sheet()
    sheet.requireView().requireViewById<View>(R.id.btnLine).performClick()
    waitUntil { shadowOf(host).peekNextStartedActivity() != null }
    val sent = shadowOf(host).nextStartedActivity
    assertEquals("jp.naver.line.android", sent.`package`)
    assertEquals("Check out Dewi Leads\n$link", sent.getStringExtra(Intent.EXTRA_TEXT))
    assertTrue(lastEvent("click_leads_share_store").contains("share_channel=line"))
    // The sheet dismisses itself once a channel has been picked.
    waitUntil { !sheet.isAdded }
  }

  @Test
  fun searchSwapsTheTabsForPagedResultsThatRefreshAndTellWhenNoneMatch() {
    // Eighteen offers named Promo 0 to Promo 17 all match the search; results arrive 15 at a time,
    // so scrolling to index 14 loads the remaining 3.
    repeat(18) { backend.leads.addOffer(store, drinks, "Promo $it") }
    val host = open().get()
    val results = host.search("promo")
    assertFalse(host.shown(R.id.tabLayout) || host.shown(R.id.viewPager))
    assertTrue(host.shown(R.id.fragmentSearch))
    assertEquals(2, (results.layoutManager as GridLayoutManager).spanCount)
    assertEquals(15, results.adapter!!.itemCount)
    results.scrollToPosition(14)
    waitUntil { results.adapter!!.itemCount == 18 }
    results.scrollToPosition(17)
    // The real sleep and the trivial wait give any further page request time to run; with all 18
    // loaded, the empty layout must stay hidden.
    Thread.sleep(200)
    waitUntil { true }
    assertFalse(host.noResults())

    // A new matching offer is added before the refresh, so the reloaded list, paged again at 15,
    // grows to 19 after the scroll.
    backend.leads.addOffer(store, drinks, "Promo last")
    val refresh = host.requireViewById<View>(R.id.containerLeads).requireViewById<SwipeRefreshLayout>(R.id.srlRefresh)
    // SwipeRefreshLayout has no public way to fire its listener, so the private mListener field is
    // read by reflection and called as a pull would call it.
    val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    waitUntil { results.adapter!!.itemCount == 15 }
    results.scrollToPosition(14)
    waitUntil { results.adapter!!.itemCount == 19 }

    host.search("nothing like it")
    assertTrue(host.noResults())

    // With the backend stopped, the next search fails and shows an error dialog; only a non-empty
    // message is required.
    backend.stop()
    host.requireViewById<EditText>(R.id.etSearch).setText("kopi")
    settle()
    waitUntil { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
    assertTrue(latestDialogMessage().isNotEmpty())
  }

  @Test
  fun offerRowsShowTheirRewardAndShareThroughWhatsAppAndTheSheet() {
    val host = open().get()
    // Teh Manis has no reward, so the reward line in its row is GONE.
    val teh = host.search("teh").row(0)
    assertEquals("Teh Manis", teh.requireViewById<TextView>(R.id.tvTitle).text.toString())
    assertEquals(View.GONE, teh.requireViewById<View>(R.id.tvYourReward).visibility)
    val kopi = host.search("kopi").row(0)
    // The 5000 Points reward is formatted with a thousands separator, and the second reward is
    // counted as +1 more.
    assertEquals("5,000 Points +1 more", kopi.requireViewById<TextView>(R.id.tvYourReward).text.toString())
    val offer = store.offers.first { it.name == "Kopi Susu" }

    // With the app installed, the WhatsApp button starts a share intent instead of showing the
    // toast.
    installApp("com.whatsapp")
    kopi.requireViewById<View>(R.id.btnShareWhatsApp).performClick()
    waitUntil { shadowOf(host).peekNextStartedActivity() != null }
    val text = "Check out Kopi Susu at Dewi Leads\n${backend.url}l/${store.mglId}/${offer.id}"
    assertEquals(text, shadowOf(host).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT))
    val event = lastEvent("click_leads_share_offer_list")
    assertTrue(event, "share_channel=whatsapp" in event && "offer_id=${offer.id}" in event)

    kopi.requireViewById<View>(R.id.btnShare).performClick()
    val sheet = host.sheet()
    // The More button wraps the share intent in a chooser, so the text is read from the chooser's
    // EXTRA_INTENT.
    sheet.requireView().requireViewById<View>(R.id.btnMore).performClick()
    waitUntil { shadowOf(host).peekNextStartedActivity() != null }
    val chooser = shadowOf(host).nextStartedActivity
    @Suppress("DEPRECATION")
    assertEquals(text, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    assertTrue(lastEvent("click_leads_share_offer_list").contains("share_channel=more"))
    waitUntil { !sheet.isAdded }

    // Removing the offer from the backend while its row stays on screen makes the next share fail
    // with the not-found dialog.
    store.offers.remove(offer)
    kopi.requireViewById<View>(R.id.btnShare).performClick()
    val again = host.sheet()
    again.requireView().requireViewById<View>(R.id.btnFacebook).performClick()
    waitUntil { !again.isAdded }
    assertTrue(latestDialog().isShowing)
    assertEquals("Offer not found", latestDialogMessage())
  }
}
