/*
 * Robolectric tests of the franchise item page. A @Before step creates a card wallet, a store on
 * it and one item in the backend. open encodes an AmbassadorItem into a link and lets MainActivity
 * handle it. It then builds FranchiseActivity from the intent the main screen started and waits
 * for the store's detail in FranchiseViewModel. Tests check the rendered fields, link handling and
 * analytics events read with lastEvent. They also check the share paths, both direct buttons and
 * the bottom sheet, through toasts, the clipboard and started intents; installApp decides which
 * share targets exist.
 */
package com.eldarel.wallet

import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import backend.Stores
import com.eldarel.franchise.FranchiseActivity
import com.eldarel.franchise.FranchiseViewModel
import com.eldarel.franchise.detail.sell.FranchiseShareBottomSheet
import com.eldarel.wallet.datasource.db.cache.entity.AmbassadorItem
import com.eldarel.wallet.ui.activities.MainActivity
import json.JsonCodec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Dewi runs a franchise store from her Silver card's wallet, and shares one of its items. */
@RunWith(RobolectricTestRunner::class)
class FranchiseTest : WalletTest() {
  /**
   * Set before every test by store(); the tests read the store's id and code and the item's id to
   * build expected links and events.
   */
  private lateinit var store: Stores.Store
  private lateinit var coffee: Stores.Item
  private lateinit var walletId: String

  @Before
  fun store() {
    // The card on a new program provides the wallet id that the link carries; the store is tied to
    // that wallet.
    walletId = backend.wallets.addCard(backend.account(token)!!, backend.wallets.addProgram("Silver", "point", 1.0), 0.0).walletId
    store = backend.stores.addStore(walletId, "Dewi Corner")
    coffee = backend.stores.addItem(store, "Kopi Susu")
  }

  /**
   * Uses the backend item's id and the store's id. The first image is blank, and the description
   * and tnc hold HTML with a link each.
   */
  private fun coffee() = AmbassadorItem(
    id = coffee.id, ambassadorId = store.id, name = "Kopi Susu", title = "Kopi Susu 250 ml",
    images = listOf("", "https://img.example/2.png"), originalPrice = "Rp25.000", salePrice = "Rp20.000",
    reward = "500 points", discount = "20%", description = "<p>Fresh <a href='https://kopi.example'>milk</a></p>",
    tnc = "Read <a href='https://tnc.example'>the terms</a>", stockStatus = AmbassadorItem.StockStatus.Available(1200.0),
  )

  /** The link's page, opened from the main screen, once the store has loaded. */
  private fun open(item: AmbassadorItem): FranchiseActivity {
    // The item goes into the link as JSON made by the app's codec and escaped with Uri.encode; the
    // store name is escaped as %20 by hand.
    val json = JsonCodec.json().encodeToString(AmbassadorItem.serializer(), item)
    val link = Uri.parse("Wallet://app.example/franchise?wallet-id=$walletId&name=Dewi%20Corner&item=${Uri.encode(json)}")
    val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).setData(link)).setup().get()
    waitUntil { main.requireViewById<TextView>(R.id.tvName).text.isNotEmpty() }
    // Built from the intent the main screen started, so this fails if the link did not start an
    // activity.
    val host = Robolectric.buildActivity(FranchiseActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    // The page is ready only once the view model holds the store's detail.
    waitUntil { ViewModelProvider(host)[FranchiseViewModel::class.java].ambassadorDetail.value != null }
    return host
  }

  private fun FranchiseActivity.text(id: Int) = requireViewById<TextView>(id).text.toString()

  private fun FranchiseActivity.shown(id: Int) = requireViewById<View>(id).visibility == View.VISIBLE

  @Test
  fun theItemShowsWithTheStoreOfTheWalletAndBackLeaves() {
    val host = open(coffee())
    val viewModel = ViewModelProvider(host)[FranchiseViewModel::class.java]
    assertEquals(store.id, viewModel.ambassadorDetail.value!!.id)
    assertEquals("Dewi Corner", viewModel.nameState.value)

    assertEquals("Kopi Susu 250 ml", host.text(R.id.title))
    assertEquals("Rp25.000", host.text(R.id.tvOriginalPrice))
    // The original price is struck through when a sale price is shown.
    assertTrue(host.requireViewById<TextView>(R.id.tvOriginalPrice).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
    assertEquals("Rp20.000", host.text(R.id.tvSalePrice))
    assertEquals("500 points", host.text(R.id.tvReward))
    assertEquals("20%", host.text(R.id.tvDiscount))
    // A stock of 1200.0 is shown with grouping and no decimals, as "1,200".
    assertEquals("Stock: 1,200", host.text(R.id.tvStock))
    assertEquals("Description :", host.text(R.id.tvDescriptionLabel))
    // The item does not set isOnline, so the offline group is shown; two images also show the page
    // indicator.
    assertTrue(host.shown(R.id.gOffline) && !host.shown(R.id.gOnline) && host.shown(R.id.indicator))
    // The tnc HTML becomes spans, and its link stays as a URLSpan with the same address.
    val tnc = host.requireViewById<TextView>(R.id.tvTnc).text as Spanned
    assertEquals("Read the terms", tnc.toString())
    assertEquals("https://tnc.example", tnc.getSpans(0, tnc.length, URLSpan::class.java).single().url)

    // ViewPager2's first child is its internal RecyclerView, whose children are the image pages.
    val pages = host.requireViewById<ViewPager2>(R.id.viewPager).getChildAt(0) as RecyclerView
    // The blank first image is shown as the placeholder drawable.
    val placeholder = (pages.getChildAt(0) as ImageView).drawable
    assertEquals(R.drawable.cardimages_placeholder, shadowOf(placeholder).createdFromResId)

    val description = host.requireViewById<WebView>(R.id.wvDescription)
    // The WebView client's override hook is called directly: the description's link opens as an
    // outside activity with that Uri.
    shadowOf(description).webViewClient.shouldOverrideUrlLoading(description, "https://kopi.example")
    assertEquals(Uri.parse("https://kopi.example"), shadowOf(host).nextStartedActivity.data)
    assertTrue(lastEvent("view_sell_item_detail").contains("item_id=${coffee.id}"))

    host.requireViewById<View>(R.id.btnBack).performClick()
    assertTrue(host.isFinishing)
  }

  @Test
  fun blankPartsAreHiddenAndWithoutItsStoreTheSheetSharesNothing() {
    // Id "I9" is not in the store and the item has no ambassadorId. Reward is only a space and
    // discount is empty; there are no prices, description or tnc, and one image.
    val host = open(
      AmbassadorItem(
        id = "I9", name = "Voucher", title = "Voucher", images = listOf("https://img.example/1.png"), isOnline = true,
        reward = " ", discount = "", stockStatus = AmbassadorItem.StockStatus.Unlimited,
      ),
    )
    for (id in listOf(R.id.tvOriginalPrice, R.id.tvSalePrice, R.id.lytReward, R.id.lytDiscount, R.id.gDescription, R.id.gTnc, R.id.indicator)) {
      // Each of these is hidden; the entry name identifies which view failed.
      assertFalse(host.resources.getResourceEntryName(id), host.shown(id))
    }
    // With isOnline true the online group replaces the offline one.
    assertTrue(host.shown(R.id.gOnline) && !host.shown(R.id.gOffline))
    val page = (host.requireViewById<ViewPager2>(R.id.viewPager).getChildAt(0) as RecyclerView).getChildAt(0)
    assertEquals(View.VISIBLE, page.visibility)
    assertEquals("Stock: Unlimited", host.text(R.id.tvStock))

    host.requireViewById<View>(R.id.btnShare).performClick()
    val sheet = sheet(host)
    assertEquals("Share this item", sheet.requireView().requireViewById<TextView>(R.id.tvTitle).text.toString())
    sheet.requireView().requireViewById<View>(R.id.btnMore).performClick()
    // Without a store the sheet has nothing to share and shows a toast instead.
    assertEquals("Unknown Franchise", ShadowToast.getTextOfLatestToast())
  }

  private fun sheet(host: FranchiseActivity): FranchiseShareBottomSheet {
    // The sheet is shown asynchronously under the primary navigation fragment, and single() fails
    // if more than one is open.
    waitUntil { host.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.any { it is FranchiseShareBottomSheet } }
    return host.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments
      .filterIsInstance<FranchiseShareBottomSheet>().single()
  }

  @Test
  fun whatsAppGetsTheItemsTextAndLinkWhenItIsInstalled() {
    val host = open(coffee())
    val whatsApp = host.requireViewById<View>(R.id.btnWhatsApp)
    // With the messaging app not installed, the button shows a toast and still records the share
    // event.
    whatsApp.performClick()
    waitUntil { ShadowToast.getTextOfLatestToast() != null }
    assertEquals("Oops! Your WhatsApp is Missing", ShadowToast.getTextOfLatestToast())
    val event = lastEvent("click_sell_item_share_item_detail")
    assertTrue(event, "share_channel=whatsapp" in event && "ambassador_id=${store.id}" in event && "item_id=${coffee.id}" in event)

    // Once the package is installed, the same button starts an intent aimed at it.
    installApp("com.whatsapp")
    whatsApp.performClick()
    // peek leaves the intent in the queue, so the next line still gets it.
    waitUntil { shadowOf(host).peekNextStartedActivity() != null }
    val sent = shadowOf(host).nextStartedActivity
    assertEquals("com.whatsapp", sent.`package`)
    // The text is "Get <item name> at <store name>", a newline, then the backend URL followed by
    // s/<store code>/<item id>.
    assertEquals("Get Kopi Susu at Dewi Corner\n${backend.url}s/${store.code}/${coffee.id}", sent.getStringExtra(Intent.EXTRA_TEXT))
  }

  @Test
  fun theSheetSendsTheBackendsTextToEachChannelAndClosesOnAnError() {
    val host = open(coffee())
    host.requireViewById<View>(R.id.btnShare).performClick()
    val sheet = sheet(host)
    fun tap(id: Int) = sheet.requireView().requireViewById<View>(id).performClick()
    // Every channel is expected to share this same link built from the store code and item id.
    val link = "${backend.url}s/${store.code}/${coffee.id}"

    tap(R.id.btnCopyLink)
    val clipboard = app.getSystemService(ClipboardManager::class.java)!!
    waitUntil { clipboard.primaryClip != null }
    assertEquals(link, clipboard.primaryClip!!.getItemAt(0).text.toString())
    assertTrue(lastEvent("click_sell_item_share_item_detail").contains("share_channel=copy_link"))

    tap(R.id.btnFb)
    // The Fb channel's app was never installed, so it only shows a toast.
    waitUntil { ShadowToast.getTextOfLatestToast() == "The app to share with is not installed" }

    installApp("jp.naver.line.android")
    tap(R.id.btnLine)
    waitUntil { shadowOf(host).peekNextStartedActivity() != null }
    assertEquals("jp.naver.line.android", shadowOf(host).nextStartedActivity.`package`)

    // More wraps the send intent in a system chooser, so the text is read from its EXTRA_INTENT.
    tap(R.id.btnMore)
    waitUntil { shadowOf(host).peekNextStartedActivity() != null }
    val chooser = shadowOf(host).nextStartedActivity
    assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    @Suppress("DEPRECATION")
    val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
    assertEquals("Get Kopi Susu at Dewi Corner\n$link", send.getStringExtra(Intent.EXTRA_TEXT))

    // Clearing the store's items makes the backend fail to find the item. The sheet then closes
    // and an error dialog shows the backend's message.
    store.items.clear()
    tap(R.id.btnMessenger)
    waitUntil { sheet.isRemoving || sheet.isDetached || !sheet.isAdded }
    assertTrue(latestDialog().isShowing)
    assertEquals("Item not found", latestDialogMessage())
  }
}
