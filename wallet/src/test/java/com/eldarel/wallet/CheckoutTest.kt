/*
 * Robolectric tests of the checkout, run against the backend provided by WalletTest. Each test
 * opens the checkout through the launcher link, waits for prices to load, then drives the UI or
 * the view model and checks the screen, the backend's orders and the cart. The shared setup gives
 * a card with a 10,000 balance and a store S1 with zone delivery. It adds a cart of two coffee
 * beans at 50,000 and one mug at 30,000, a JKT zone fee of 15,000, and one home address. waitUntil
 * polls for asynchronous results.
 */
package com.eldarel.wallet

import android.app.Activity
import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController
import cart.CartItem
import catalog.CatalogType
import checkout.BaseCheckoutViewModel
import com.eldarel.catalog.ui.item.OrderSummaryBottomSheet
import com.eldarel.wallet.datasource.model.PaymentSource
import com.eldarel.wallet.model.CatalogStore
import com.eldarel.wallet.ui.payment.PaymentSuccessActivity
import com.eldarel.wallet.ui.pin.PinActivity
import payment.PaymentOptions
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.navigation.fragment.NavHostFragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import backend.Catalog
import backend.Wallets
import com.eldarel.catalog.ui.checkout.CheckoutFragment
import com.eldarel.catalog.ui.checkout.CheckoutViewModel.ActionState
import com.eldarel.catalog.ui.checkout.CheckoutViewModel.ShippingListState
import com.eldarel.catalog.ui.checkout.CheckoutViewModel.VoucherState
import com.eldarel.wallet.datasource.db.cache.entity.ShippingAddress
import com.eldarel.wallet.ui.activities.MainActivity
import com.eldarel.wallet.ui.common.shippingAddress.AddressActivity
import com.eldarel.wallet.ui.splash.SplashActivity
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textfield.TextInputLayout
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import net.cachapa.expandablelayout.ExpandableLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import voucher.VoucherSheet

/** Dewi checks out two coffee products of her Silver card's shop cart at store S1, delivered to Jakarta. */
@RunWith(RobolectricTestRunner::class)
class CheckoutTest : WalletTest() {
  private lateinit var card: Wallets.Card
  /**
   * The account is looked up again from the current token on each read; `!!` fails the test when
   * the token has no account.
   */
  private val account get() = backend.account(token)!!
  private val catalog get() = backend.catalog

  @Before
  fun cart() {
    // 10,000 is too little for the 145,000 order, so payment goes by bank unless a test raises the
    // balance.
    card = backend.wallets.addCard(account, backend.wallets.addProgram("Silver", "point", 1.0), 10_000.0)
    // isDelivery false with provider "tada" gives zone delivery priced by the zone fee, not
    // courier quotes.
    catalog.stores["S1"] = Catalog.Store("S1", "Jl. Toko 1", -6.2, 106.8, isDelivery = false, provider = "tada")
    // 2 × 50,000 + 1 × 30,000 makes the 130,000 subtotal that every total below builds on.
    catalog.cart(card.number, "shop", "S1") += listOf(
      Catalog.Item("V1", "Coffee beans", 50000.0, 2, "Kopi"),
      Catalog.Item("V2", "Mug", 30000.0, 1, "Kopi", "Blue"),
    )
    // Only JKT has a fee, so addresses in any other zone get no delivery options.
    catalog.zoneFees["JKT"] = 15000.0
    catalog.addAddress(account, address("A1", "Home", "Dewi", "JKT"))
  }

  /**
   * A null recipient also leaves the phone null, and a null latitude makes an address with no
   * position.
   */
  private fun address(id: String, label: String, recipient: String?, zone: String?, latitude: Double? = -6.2) = buildJsonObject {
    put("id", id)
    put("label", label)
    put("recipientName", recipient)
    put("phoneNumber", recipient?.let { "081234567890" })
    put("fullAddress", "Jl. $label 1")
    put("city", "Jakarta")
    put("postalCode", "10110")
    put("zone", zone)
    put("latitude", latitude)
    put("longitude", 106.8)
  }

  /** The link through the launcher; the checkout once its prices have loaded. */
  private fun open(type: String = "shop"): CheckoutFragment {
    val link = Uri.parse("Wallet://app.example/checkout?card=${card.number}&type=$type&store=S1")
    // The splash activity handles the link and starts MainActivity; Robolectric does not launch
    // started activities, so the test builds the next one from the intent the splash activity
    // started.
    val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(app, SplashActivity::class.java).setData(link)).setup().get()
    val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
    val host = main.supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment
    // The nav host reaches the checkout asynchronously, so the test polls for it before casting.
    waitUntil { host.childFragmentManager.primaryNavigationFragment is CheckoutFragment }
    val fragment = host.childFragmentManager.primaryNavigationFragment as CheckoutFragment
    // Price info and a snackbar state both being set marks the end of the first load.
    waitUntil { fragment.viewModel.priceInfo.value != null && fragment.viewModel.snackbarState.value != null }
    return fragment
  }

  private fun CheckoutFragment.text(id: Int) = requireView().requireViewById<TextView>(id).text.toString()

  private fun CheckoutFragment.view(id: Int): View = requireView().requireViewById(id)

  private fun CheckoutFragment.refreshAndWait() {
    // snackbarState is already set from the earlier load, so without the pause the wait would pass
    // before the refresh has run.
    viewModel.refresh()
    Thread.sleep(300)
    waitUntil { viewModel.snackbarState.value != null }
  }

  /**
   * Each summary row becomes its texts joined by spaces, such as "Mug Rp30,000".
   */
  private fun CheckoutFragment.summary() =
    (view(R.id.llSummaryRows) as ViewGroup).children.map { row -> (row as ViewGroup).children.joinToString(" ") { (it as TextView).text } }.toList()

  /**
   * Collects every TextView's text in a view tree in layout order; views without text add nothing.
   */
  private fun texts(view: View): List<String> =
    if (view is ViewGroup) view.children.flatMap { texts(it) }.toList() else listOfNotNull((view as? TextView)?.text?.toString())

  @Test
  fun theLinkShowsTheCartLogsTheViewTogglesTheSummaryAndRefreshes() {
    val checkout = open()
    assertEquals("Checkout", checkout.view(R.id.toolbar).let { (it as MaterialToolbar).title })
    // Quantity shows as "2 x Rp50,000", and the variant name "Blue" shows under the mug.
    assertTrue(texts(checkout.view(R.id.rvProducts)).containsAll(listOf("Coffee beans", "2 x Rp50,000", "Mug", "Blue")))
    // The view event is checked through the log tag "Analytics".
    assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg == "view_checkout" })
    assertEquals(card.number, checkout.viewModel.cardDetail.value!!.card.number)

    val summary = checkout.view(R.id.summaryExpandable) as ExpandableLayout
    // The summary starts collapsed, and the toggle expands it.
    assertFalse(summary.isExpanded)
    checkout.view(R.id.lytSummaryToggle).performClick()
    assertTrue(summary.isExpanded)

    // An item added on the backend shows only after a refresh.
    catalog.cart(card.number, "shop", "S1") += Catalog.Item("V3", "Filter", 10000.0, 1, "Kopi")
    val swipe = checkout.view(R.id.swipeRefresh) as SwipeRefreshLayout
    swipe.isRefreshing = true
    // The refresh listener is read by reflection because SwipeRefreshLayout has no public way to
    // fire it; isRefreshing is set first, as a user's swipe would set it.
    SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
      .let { (it.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
    // The refresh is done when the new item is listed and the spinner has stopped.
    waitUntil { "Filter" in texts(checkout.view(R.id.rvProducts)) && !swipe.isRefreshing }
  }

  @Test
  fun theAddressIsChangedInThePickerAndACustomOneTakesTheRecipient() {
    // This address has no recipient, so choosing it brings in a recipient field to fill.
    catalog.addAddress(account, address("A2", "Office", null, "JKT"))
    val checkout = open()
    assertEquals("Home", checkout.text(R.id.tvAddressType))
    assertEquals("Jl. Home 1, Jakarta, 10110", checkout.text(R.id.tvAddress))
    // The recipient shows as the name with the phone number in brackets.
    assertEquals("Dewi (081234567890)", checkout.text(R.id.tvRecipient))
    assertEquals("Change address", checkout.text(R.id.bChangeAddress))

    val main = checkout.requireActivity()
    /** Picks the chosen one of the two stored addresses in the picker, which opens with the checked one. */
    fun pick(checked: Int, chosen: Int) {
      assertEquals(View.VISIBLE, checkout.view(R.id.bChangeAddress).visibility)
      checkout.view(R.id.bChangeAddress).performClick()
      // The picker is started for a result, built from that intent, and its result is fed back to
      // the host by hand.
      val started = shadowOf(main).nextStartedActivityForResult
      val picker = Robolectric.buildActivity(AddressActivity::class.java, started.intent).setup().get()
      val list = picker.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RadioGroup
      waitUntil { list.childCount == 2 }
      val choices = list.children.map { it as RadioButton }.toList()
      // The picker opens with the current address checked, and a tap picks an address and finishes
      // the picker.
      assertTrue(choices[checked].isChecked)
      choices[chosen].performClick()
      assertTrue(picker.isFinishing)
      shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
    }
    pick(checked = 0, chosen = 1)
    // An address without a recipient reveals the name field, prefilled with the account holder's
    // name, and edits to it flow into viewModel.recipientName.
    waitUntil { checkout.view(R.id.tilRecipientName).visibility == View.VISIBLE }
    assertEquals("Jl. Office 1, Jakarta, 10110", checkout.text(R.id.tvAddress))
    assertEquals("Dewi Lestari", checkout.text(R.id.etRecipientName))
    checkout.requireView().requireViewById<TextView>(R.id.etRecipientName).text = "Budi"
    assertEquals("Budi", checkout.viewModel.recipientName.value)
    // the custom address changes in the picker too
    pick(checked = 1, chosen = 0)
    // Going back to an address that has a recipient hides the field again.
    waitUntil { checkout.view(R.id.tilRecipientName).visibility == View.GONE }
    assertEquals("Jl. Home 1, Jakarta, 10110", checkout.text(R.id.tvAddress))

    fun pickerAnswers(resultCode: Int, result: Intent?) {
      checkout.view(R.id.bChangeAddress).performClick()
      shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, resultCode, result)
    }
    // An address with no id is refused with a message, and a canceled picker leaves the current
    // address in place.
    pickerAnswers(Activity.RESULT_OK, Intent().putExtra("selected_address", ShippingAddress(label = "No id")))
    waitUntil { "No address selected" in texts(main.window.decorView) }
    pickerAnswers(Activity.RESULT_CANCELED, null)
    assertEquals("Jl. Home 1, Jakarta, 10110", checkout.text(R.id.tvAddress))

    catalog.cart(card.number, "shop", "S1").clear()
    // force_load makes the checkout reload the cart, which the backend now holds empty.
    pickerAnswers(Activity.RESULT_OK, Intent().putExtra("force_load", true))
    waitUntil { texts(checkout.view(R.id.rvProducts)).isEmpty() }
  }

  @Test
  fun eachAddressStateShowsAsItSays() {
    // A store with its own address fixes delivery there: the button reads "Fixed address", an
    // explanation shows, and the button is not activated.
    catalog.stores["S1"] = Catalog.Store("S1", "Jl. Toko 1", -6.2, 106.8, false, "tada", address("F1", "Pickup point", "Toko", "JKT"))
    val fixed = open()
    assertEquals("Pickup point", fixed.text(R.id.tvAddressType))
    assertEquals("Fixed address", fixed.text(R.id.bChangeAddress))
    assertEquals("This store delivers to this address only", fixed.text(R.id.tvAddressError))
    assertFalse(fixed.view(R.id.bChangeAddress).isActivated)

    catalog.stores["S1"] = Catalog.Store("S1", "Jl. Toko 1", -6.2, 106.8, false, "tada")
    // With no stored addresses, the checkout asks for one and explains why.
    catalog.addresses.clear()
    val empty = open()
    assertEquals("Add address", empty.text(R.id.bChangeAddress))
    assertEquals("Add an address to have your order delivered", empty.text(R.id.tvRecipient))

    // An address with no latitude is refused with an error, and the recipient line hides.
    catalog.addAddress(account, address("A3", "Village", "Dewi", "JKT", latitude = null))
    empty.refreshAndWait()
    waitUntil { empty.text(R.id.tvAddressError) == "We do not deliver to this address yet" }
    assertEquals(View.GONE, empty.view(R.id.tvRecipient).visibility)

    // The voucher catalog type has no address section.
    assertEquals(View.GONE, open("voucher").view(R.id.llChangeAddress).visibility)

    // An ended token shows the session message and activates the change button.
    app.updateToken("ended")
    empty.refreshAndWait()
    waitUntil { "Your session has ended, please sign in again" in texts(empty.requireActivity().window.decorView) }
    assertTrue(empty.view(R.id.bChangeAddress).isActivated)
    // With the backend stopped, a refresh falls back to the generic error toast.
    backend.stop()
    empty.viewModel.refresh()
    waitUntil { ShadowToast.getTextOfLatestToast() == "Something went wrong, please try again" }
  }

  @Test
  fun deliveryIsTheZoneFeeOrCourierQuotesByWholeKm() {
    val zone = open()
    // In zone delivery, the only option is the zone's fee, and it is preselected, so the list
    // equals that single option.
    assertEquals(ShippingListState.Options(listOf(zone.viewModel._selectedFee.value!!)), zone.viewModel.shippingList.value)
    assertEquals("Regular", zone.viewModel._selectedFee.value!!.serviceName)
    assertEquals(15000.0, zone.viewModel._selectedFee.value!!.amount, 0.0)

    catalog.addAddress(account, address("A2", "Office", "Dewi", "BDG"))
    catalog.addAddress(account, address("A3", "Village", "Dewi", ""))
    zone.viewModel.selectedAddress.value = ShippingAddress("A2", zone = "BDG", latitude = -6.2, longitude = 106.8)
    // BDG has no zone fee and an empty zone matches none, so both leave no options.
    waitUntil { zone.viewModel.shippingList.value == ShippingListState.Empty }
    zone.viewModel.selectedAddress.value = ShippingAddress("A3", zone = "", latitude = -6.2, longitude = 106.8)
    waitUntil { zone.viewModel.shippingList.value == ShippingListState.Empty }

    // 1.1 km from the store counts as 2 km: 5,000 + 2 x 2,000
    catalog.stores["S1"] = Catalog.Store("S1", "Jl. Toko 1", -6.21, 106.8, isDelivery = true, provider = "courier")
    catalog.couriers += Catalog.Courier("jne-reg", "JNE", "Regular", 5000.0, 2000.0)
    val courier = open()
    // A single quote is preselected and reports its courier name.
    assertEquals(9000.0, courier.viewModel._selectedFee.value!!.amount, 0.0)
    assertEquals("JNE", courier.viewModel._selectedFee.value!!.courier)

    catalog.couriers += Catalog.Courier("jne-yes", "JNE", "Next day", 9000.0, 3000.0)
    val two = open()
    // With two quotes, nothing is preselected and the user chooses.
    assertEquals(2, (two.viewModel.shippingList.value as ShippingListState.Options).options.size)
    assertNull(two.viewModel._selectedFee.value)

    val voucher = open("voucher")
    // The voucher type needs no delivery, so the list stays Idle.
    assertEquals(ShippingListState.Idle, voucher.viewModel.shippingList.value)
    assertNull(voucher.viewModel._selectedFee.value)
  }

  @Test
  fun vouchersAreOfferedPickedAndTakeTheirDiscount() {
    // The coupon has no name, so its code stands in as its label in the sheet.
    catalog.vouchers[card.number] = listOf(
      buildJsonObject { put("id", "E1"); put("code", "EGIFT10"); put("name", "Ten off"); put("voucherType", "egift"); put("discount", 10000.0) },
      buildJsonObject { put("id", "C1"); put("code", "COUPON5"); put("voucherType", "coupon"); put("discount", 5000.0) },
    )
    val checkout = open()
    // Before a choice, the label counts the vouchers and the discount row is hidden.
    assertEquals("2 vouchers available", checkout.text(R.id.tvLabel))
    assertEquals(View.GONE, checkout.view(R.id.gPriceDiscount).visibility)
    assertEquals("Use a voucher", checkout.text(R.id.tvVoucherLabel))

    fun sheet(): RadioGroup {
      checkout.view(R.id.lytVoucher).performClick()
      // The sheet is added to the parent fragment manager, and the last one is used when more than
      // one exists.
      waitUntil { checkout.parentFragmentManager.fragments.any { it is VoucherSheet && it.view != null } }
      return checkout.parentFragmentManager.fragments.filterIsInstance<VoucherSheet>().last().requireView() as RadioGroup
    }
    val first = sheet()
    assertEquals(listOf("Ten off", "COUPON5"), texts(first))
    // Nothing is checked until a pick; the pick closes the sheet and shows the voucher's name, a
    // discount row and the applied label.
    assertFalse((first.getChildAt(0) as RadioButton).isChecked)
    first.getChildAt(0).performClick()
    waitUntil { checkout.text(R.id.tvLabel) == "Ten off" }
    assertEquals(View.VISIBLE, checkout.view(R.id.gPriceDiscount).visibility)
    assertEquals("-Rp10,000", checkout.text(R.id.tvPriceDiscount))
    assertEquals("Voucher applied", checkout.text(R.id.tvVoucherLabel))
    // Reopening the sheet shows the picked voucher checked.
    assertTrue((sheet().getChildAt(0) as RadioButton).isChecked)

    val noVouchers = open("voucher")
    // Without vouchers, the voucher card, discount row and loader all stay hidden.
    listOf(R.id.svVoucher, R.id.gPriceDiscount, R.id.pbVouchers).forEach { assertEquals(View.GONE, noVouchers.view(it).visibility) }
  }

  @Test
  fun theSummaryListsDeliveryFirstThenAManualDiscountAndTheTotal() {
    catalog.serviceFee = 2000.0
    catalog.vouchers[card.number] = listOf(
      buildJsonObject { put("id", "E1"); put("code", "EGIFT10"); put("voucherType", "egift"); put("discount", 10000.0) },
      buildJsonObject { put("id", "C1"); put("code", "COUPON5"); put("voucherType", "coupon"); put("discount", 5000.0) },
    )
    val checkout = open()
    // Delivery comes first: 15,000 + 100,000 + 30,000 + 2,000 = 147,000.
    assertEquals(
      listOf("Delivery fee (3 items) Rp15,000", "Coffee beans Rp100,000", "Mug Rp30,000", "Service fee Rp2,000", "Total Rp147,000"),
      checkout.summary(),
    )
    val (egift, coupon) = (checkout.viewModel.voucherState.value as VoucherState.Loaded).vouchers!!
    // The egift adds a Discount row right after delivery, yet the total stays 147,000.
    checkout.viewModel.selectVoucher(egift)
    waitUntil { checkout.summary().size == 6 }
    assertEquals("Discount -Rp10,000", checkout.summary()[1])
    assertEquals("Total Rp147,000", checkout.summary()[5])
    // The coupon is subtracted: 147,000 − 5,000 = 142,000, shown in tvTotal too.
    checkout.viewModel.selectVoucher(coupon)
    waitUntil { checkout.summary().last() == "Total Rp142,000" }
    assertEquals("Rp142,000", checkout.text(R.id.tvTotal))

    // no delivery fee yet: no total
    checkout.viewModel.selectedAddress.value = ShippingAddress("A2", zone = "BDG", latitude = -6.2, longitude = 106.8)
    waitUntil { checkout.text(R.id.tvTotal) == "-" }
    // With no fee for BDG, the delivery row disappears, leaving the items and the service fee.
    assertEquals(listOf("Coffee beans Rp100,000", "Mug Rp30,000", "Service fee Rp2,000"), checkout.summary())

    // Free shipping drops the delivery fee from a fresh checkout: 130,000 + 2,000 = 132,000.
    catalog.merchants[card.number] = Catalog.Merchant("IDR", freeShipping = true)
    assertEquals("Total Rp132,000", open().summary().last())
  }

  @Test
  fun payIsEnabledOnceTheCheckoutIsCompleteByBalanceOrBank() {
    // The only address lacks a recipient, so the name field alone decides whether paying is
    // allowed.
    catalog.addresses.clear()
    catalog.addAddress(account, address("A2", "Office", null, "JKT"))
    val checkout = open()
    val pay = checkout.view(R.id.btnPay)
    waitUntil { checkout.view(R.id.tilRecipientName).visibility == View.VISIBLE }
    // An empty name disables pay and marks the field "Required"; typing a name clears the error
    // and enables Submit.
    checkout.requireView().requireViewById<TextView>(R.id.etRecipientName).text = ""
    waitUntil { checkout.viewModel.actionState.value == ActionState.Disabled }
    assertFalse(pay.isEnabled)
    assertEquals("Required", (checkout.view(R.id.tilRecipientName) as TextInputLayout).error)
    checkout.requireView().requireViewById<TextView>(R.id.etRecipientName).text = "Budi"
    waitUntil { checkout.viewModel.actionState.value == ActionState.Enabled.Submit }
    assertTrue(pay.isEnabled)
    assertNull((checkout.view(R.id.tilRecipientName) as TextInputLayout).error)

    // A 1,000,000 balance covers the 145,000 total, so the action becomes Navigate, the balance
    // path through the PIN, instead of Submit by bank.
    card.balance = 1_000_000.0
    waitUntil { open().viewModel.actionState.value == ActionState.Enabled.Navigate }
  }

  @Test
  fun errorsShowInASnackbarUntilTheNextStateAndHelpAndCardInfoOpenTheirPages() {
    // Remote config supplies the help base address, and the help button opens it with an article
    // path appended.
    remoteConfig("app_config", """{"helpUrl":"https://help.wallet.example/articles"}""")
    // Card info opens the merchant's card page given here.
    catalog.merchants[card.number] = Catalog.Merchant("IDR", "https://kopi.example/card")
    val checkout = open()
    val main = checkout.requireActivity()
    checkout.view(R.id.btnHelp).performClick()
    assertEquals("https://help.wallet.example/articles/1500340", shadowOf(main).nextStartedActivity.dataString)
    checkout.view(R.id.btnCardInfo).performClick()
    assertEquals("https://kopi.example/card", shadowOf(main).nextStartedActivity.dataString)

    // Removing the store makes the refresh fail with "Store not found"; the message stays until a
    // later refresh succeeds.
    val store = catalog.stores.remove("S1")!!
    checkout.refreshAndWait()
    waitUntil { "Store not found" in texts(main.window.decorView) }
    catalog.stores["S1"] = store
    checkout.refreshAndWait()
    waitUntil { "Store not found" !in texts(main.window.decorView) }
  }

  /**
   * Grants location permission and sets up the shadow LocationManager; a null latitude leaves no
   * fix to report.
   */
  private fun locate(enabled: Boolean, latitude: Double? = -6.2) {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    val manager = shadowOf(app.getSystemService(LocationManager::class.java))
    manager.setLocationEnabled(enabled)
    manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    latitude?.let { manager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { this.latitude = it; longitude = 106.8 }) }
  }

  /** Once the location warning shows, its positive button opens the location settings: their intent. */
  private fun CheckoutFragment.acceptLocationWarning(): Intent {
    val main = requireActivity()
    waitUntil { childFragmentManager.findFragmentByTag("warn_not_available") != null }
    // Drains intents started earlier, so the next one read is the one the warning's button starts.
    while (shadowOf(main).nextStartedActivityForResult != null) Unit
    ((childFragmentManager.findFragmentByTag("warn_not_available") as DialogFragment).dialog as AlertDialog)
      .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    var settings: Intent? = null
    // The settings intent is captured inside the wait condition.
    waitUntil { settings = shadowOf(main).nextStartedActivityForResult?.intent; settings != null }
    assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings!!.action)
    return settings!!
  }

  /** The checkout's host finishes with RESULT_OK and the success screen shows the order. */
  private fun assertPaid(checkout: CheckoutFragment, total: String) {
    val main = checkout.requireActivity()
    // The host finishes with RESULT_OK, and PaymentSuccessActivity, built from its next started
    // intent, shows the paid amount.
    waitUntil { main.isFinishing }
    assertEquals(Activity.RESULT_OK, shadowOf(main).resultCode)
    val success = Robolectric.buildActivity(PaymentSuccessActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    assertEquals("Paid: $total", success.requireViewById<TextView>(R.id.tvAmount).text.toString())
  }

  @Test
  fun theBalancePaysFromTheAllowedPlaceAfterThePinWhichSendsTheOrderAndClearsTheCart() {
    // Enough balance sends payment through the PIN.
    card.balance = 1_000_000.0
    val checkout = open()
    val main = checkout.requireActivity()
    val pay = checkout.view(R.id.btnPay)
    waitUntil { checkout.viewModel.actionState.value == ActionState.Enabled.Navigate }
    // not allowed: the tap asks, and the button takes the next tap
    pay.performClick()
    assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).lastRequestedPermission.requestedPermissions[0])
    assertTrue(pay.isEnabled)
    // allowed with location off: the tap warns; once on in the settings, the PIN opens
    locate(false, latitude = null)
    // The test answers the permission prompt itself, as granted.
    checkout.onRequestPermissionsResult(5124, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
    pay.performClick()
    assertTrue(pay.isEnabled)
    val settings = checkout.acceptLocationWarning()
    locate(true)
    // Returning from settings with location on lets the checkout build the PIN arguments.
    shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null)
    waitUntil { checkout.viewModel.createPinArguments() != null }
    pay.performClick()
    // Pay stays disabled while the PIN screen is open.
    assertFalse(pay.isEnabled)
    val pinIntent = shadowOf(main).nextStartedActivityForResult.intent
    val pin = Robolectric.buildActivity(PinActivity::class.java, pinIntent).setup().get()
    pin.requireViewById<TextView>(R.id.etPin).text = "000000"
    pin.requireViewById<View>(R.id.btSubmit).performClick()
    // A wrong PIN shows an error and places no order.
    waitUntil { pin.requireViewById<TextView>(R.id.tvError).text.isNotEmpty() }
    assertEquals(app.getString(R.string.pin_wrong), pin.requireViewById<TextView>(R.id.tvError).text.toString())
    assertTrue(catalog.orders.isEmpty())
    pin.requireViewById<TextView>(R.id.etPin).text = PIN
    pin.requireViewById<View>(R.id.btSubmit).performClick()
    waitUntil { pin.isFinishing }
    // The right PIN debits the total: 130,000 for items plus 15,000 delivery = 145,000.
    assertEquals(1_000_000.0 - 145_000.0, card.balance, 0.0)

    // The PIN's result is handed back to the host; the order then carries the device latitude, and
    // the cart empties.
    shadowOf(main).receiveResult(pinIntent, shadowOf(pin).resultCode, shadowOf(pin).resultIntent)
    assertPaid(checkout, "Rp145,000")
    assertTrue("\"latitude\":-6.2" in catalog.orders.single().toString())
    waitUntil { catalog.cart(card.number, "shop", "S1").isEmpty() }
  }

  @Test
  fun theOrderCostsWhatTheCheckoutShowsWithACouriersPriceAndAVoucherItDoesNotSubtract() {
    // Courier delivery costs 9,000 here. With the egift not subtracted, 130,000 + 9,000 = 139,000,
    // and the order charges that same amount.
    catalog.stores["S1"] = Catalog.Store("S1", "Jl. Toko 1", -6.21, 106.8, isDelivery = true, provider = "courier")
    catalog.couriers += Catalog.Courier("jne-reg", "JNE", "Regular", 5000.0, 2000.0)
    catalog.vouchers[card.number] = listOf(buildJsonObject { put("id", "E1"); put("code", "EGIFT10"); put("voucherType", "egift"); put("discount", 10000.0) })
    // Location is ready beforehand, so one tap on pay places the order.
    locate(true)
    val checkout = open()
    checkout.viewModel.selectVoucher((checkout.viewModel.voucherState.value as VoucherState.Loaded).vouchers!![0])
    waitUntil { checkout.viewModel.actionState.value == ActionState.Enabled.Submit && checkout.text(R.id.tvTotal) == "Rp139,000" }
    checkout.view(R.id.btnPay).performClick()
    assertPaid(checkout, "Rp139,000")
  }

  @Test
  fun aBankPaymentAsksForTheLocationThenPlacesTheOrderItBuilds() {
    // This voucher has no type, yet the order below sends it as type egift.
    catalog.vouchers[card.number] = listOf(buildJsonObject { put("id", "E1"); put("code", "EGIFT10"); put("discount", 10000.0) })
    val checkout = open()
    val main = checkout.requireActivity()
    val pay = checkout.view(R.id.btnPay)
    waitUntil { checkout.viewModel.actionState.value == ActionState.Enabled.Submit }
    pay.performClick()
    val asked = shadowOf(main).lastRequestedPermission
    assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0])
    // A denial makes the checkout request the permission again at once, and pay stays enabled.
    checkout.onRequestPermissionsResult(5124, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
    assertNotSame(asked, shadowOf(main).lastRequestedPermission)
    assertTrue(pay.isEnabled)

    locate(false, latitude = null)
    // Two taps with location off show a single warning dialog.
    repeat(2) { pay.performClick() }
    assertTrue(pay.isEnabled)
    waitUntil { checkout.childFragmentManager.findFragmentByTag("warn_not_available") != null }
    assertEquals(1, checkout.childFragmentManager.fragments.count { (it as? DialogFragment)?.dialog?.isShowing == true })
    checkout.acceptLocationWarning()

    // Location on but no fix: pay enables again and no order is placed.
    locate(true, latitude = null)
    pay.performClick()
    waitUntil { pay.isEnabled }
    assertTrue(catalog.orders.isEmpty())

    locate(true)
    val cart = catalog.cart(card.number, "shop", "S1")
    val items = cart.toList()
    // With the backend cart empty, order creation fails with an error dialog, and pay is enabled
    // again.
    cart.clear()
    pay.performClick()
    waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString() == "The items are not in your cart" }
    assertTrue(pay.isEnabled)

    cart += items
    checkout.viewModel.selectVoucher((checkout.viewModel.voucherState.value as VoucherState.Loaded).vouchers!![0])
    // A hand-set address without a recipient, with state DKI; the name typed next is what the
    // order sends.
    checkout.viewModel.selectedAddress.value = ShippingAddress("A2", "Office", null, null, "Jl. Office 1", "Jakarta", "10110", "DKI", "JKT", -6.2, 106.8)
    waitUntil { checkout.view(R.id.tilRecipientName).visibility == View.VISIBLE && checkout.viewModel.actionState.value == ActionState.Enabled.Submit && pay.isEnabled }
    checkout.requireView().requireViewById<TextView>(R.id.etRecipientName).text = "Budi"
    pay.performClick()
    assertPaid(checkout, "Rp145,000")
    val order = catalog.orders.single().toString()
    // The order is checked by substrings of its JSON: the card number masked to its last four
    // digits, 081234567890 sent as +6281234567890, the zone fee as orderFee, and the voucher by
    // type and code.
    listOf(
      "\"method\":\"bank\"", "\"bankCode\":\"billplz\"", "\"currency\":\"IDR\"", "\"cardNumber\":\"**** ${card.number.takeLast(4)}\"",
      "\"name\":\"Budi\"", "\"phone\":\"+6281234567890\"", "\"state\":\"DKI\"", "\"courier\":\"tada\"", "\"destination\":\"-6.2,106.8\"",
      "\"orderFee\":{\"amount\":15000.0}", "\"voucher\":{\"type\":\"egift\",\"code\":\"EGIFT10\"}", "\"latitude\":-6.2",
      "\"variantId\":\"V1\",\"quantity\":2",
    ).forEach { assertTrue(it, it in order) }
    // a bank payment waits at its paymentUrl, so the cart stays
    assertEquals(2, cart.size)
  }

  @Test
  fun aMadeOrderClearsTheCartUnlessItWaitsForPaymentOrIsNotRemembered() {
    locate(true)
    // Each paid order draws 30,000 here from the 100,000 balance.
    card.balance = 100_000.0
    val checkout = open()
    val vm = checkout.viewModel
    fun pay(isRemember: Boolean) {
      var state: BaseCheckoutViewModel.CreateOrderState? = null
      // Builds the order items directly through the view model, for one mug.
      val items = vm.run { listOf(CartItem("V2", 1, 30000.0)).toCreateOrderItems("0812", "62", 1.0) }
      // Pays from the stored wallet; the callback gets each CreateOrderState, and the test waits
      // for Succeeded with no paymentUrl.
      vm.createOrder(PaymentOptions.Kind.Stored(PaymentSource.Stored.Wallet(card.walletId, 45000.0, 1.0)), items,
        catalogType = CatalogType.SHOP, store = CatalogStore("S1"), isRemember = isRemember) { state = it }
      waitUntil { state is BaseCheckoutViewModel.CreateOrderState.Succeeded }
      assertNull((state as BaseCheckoutViewModel.CreateOrderState.Succeeded).result.paymentUrl)
    }
    pay(isRemember = false)
    // With isRemember false, the cart keeps its two items; the pause gives a clearing time to
    // show.
    Thread.sleep(300)
    assertEquals(2, catalog.cart(card.number, "shop", "S1").size)
    pay(isRemember = true)
    // With isRemember true, the cart is cleared.
    waitUntil { catalog.cart(card.number, "shop", "S1").isEmpty() }
  }

  @Test
  fun theOrderSummarySheetShowsItsRowsAndTotalAndContinueAnswersThePreviousScreen() {
    // An amount of 1050 at rate 100 shows as 10.5 points.
    val base = "Wallet://app.example/order-summary?amount=1050&point=true&rate=100"
    // A named service_fee and an unnamed fee, the latter shown as "Fee"; info supplies the first
    // row.
    val fees = "&fees=" + Uri.encode("""[{"name":"service_fee","amount":200,"points":2},{"amount":100,"points":1}]""") +
      "&info=" + Uri.encode("""{"Item":"Coffee beans"}""")
    // Starts MainActivity on the link and returns the order summary sheet once its view exists.
    fun sheet(link: String = base + fees): OrderSummaryBottomSheet {
      val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).setData(Uri.parse(link))).setup().get()
      val host = main.supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment
      waitUntil { host.childFragmentManager.fragments.any { it is OrderSummaryBottomSheet && it.view != null } }
      return host.childFragmentManager.fragments.filterIsInstance<OrderSummaryBottomSheet>().single()
    }
    fun OrderSummaryBottomSheet.rows() = (requireView().requireViewById<ViewGroup>(R.id.rowsContainer)).children
      .mapNotNull { row -> (row as? ViewGroup)?.children?.joinToString(" ") { (it as TextView).text } }.toList()
    val sheet = sheet()
    // Total: 10.5 + 2 + 1 = 13.5, shown as 14 PTS; without fees, 10.5 shows as 11.
    assertEquals(listOf("Item Coffee beans", "Amount 10.5 PTS", "Service fee 2 PTS", "Fee 1 PTS", "Total to pay 14 PTS"), sheet.rows())
    // unreadable fees and info count as none
    assertEquals(listOf("Amount 10.5 PTS", "Total to pay 11 PTS"), sheet("$base&fees=not-json&info=not-json").rows())
    // The previous entry is taken before continue closes the sheet, since that entry receives the
    // result.
    val profile = sheet.findNavController().previousBackStackEntry!!
    sheet.requireView().requireViewById<View>(R.id.continueButton).performClick()
    assertEquals(true, profile.savedStateHandle.get<Boolean>("NAV_RESULT_CLICK_CONTINUE_BUTTON"))
    // Continue sets NAV_RESULT_CLICK_CONTINUE_BUTTON on the profile's savedStateHandle and returns
    // to the profile.
    assertEquals(R.id.profileFragment, sheet.findNavController().currentDestination!!.id)

    val again = sheet()
    // Back also returns to the profile but leaves no result.
    again.requireView().requireViewById<View>(R.id.backButton).performClick()
    assertEquals(R.id.profileFragment, again.findNavController().currentDestination!!.id)
    assertNull(again.findNavController().previousBackStackEntry?.savedStateHandle?.get<Boolean>("NAV_RESULT_CLICK_CONTINUE_BUTTON"))
  }
}
