/*
 * Runs the checkout screen: cart items, price summary, shipping address, recipient fields and
 * voucher selector are bound to state in a CheckoutViewModel shared with the host activity, and
 * taps and text edits are sent back to it. Most bindings come from companion factories that take
 * the binding and return an observer or collector, and onViewCreated registers them against the
 * view lifecycle. Paying starts in onPrimaryButtonClick, which disables the button and checks
 * location permission and the location setting, then either launches the PIN screen or places the
 * order directly. Both paths end in handlePinResult, which finishes the host activity with
 * RESULT_OK and navigates to the success destination.
 */
package com.eldarel.catalog.ui.checkout

import adapter.ProductAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.findFragment
import app.core.AmountFormatter
import cart.CartItem
import checkout.BaseCheckoutViewModel
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseCatalogFragment
import com.google.android.material.snackbar.Snackbar
import com.eldarel.catalog.R
import com.eldarel.catalog.databinding.FragmentCheckoutBinding
import com.eldarel.common.model.network.response.CreateOrderResponse
import com.eldarel.wallet.R as AppR
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.datasource.db.cache.entity.ShippingAddress
import com.eldarel.wallet.ui.common.shippingAddress.AddressActivity
import com.eldarel.wallet.ui.home.detail.ContactIntents
import com.eldarel.wallet.ui.home.detail.perk.detail.survey.here.WarningDialog
import com.eldarel.wallet.ui.payment.PaymentSuccessActivity
import com.eldarel.wallet.ui.payment.SummaryRowFactory
import com.eldarel.wallet.ui.pin.PinContract
import com.eldarel.wallet.utils.hide as gone
import com.eldarel.wallet.utils.showMessage
import com.eldarel.wallet.utils.showSnackbar
import com.eldarel.wallet.utils.show as visible
import app.core.AnalyticsLogger
import core.ButtonUtils
import app.core.DensityUtils
import app.core.ErrorDialogHelper
import core.LocationUtils
import core.TextFormatter
import core.TextWatchers
import viewbinding.viewBinding
import flows.collectIn
import form.Field
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.take
import permission.LocationPermissionDelegate
import pub.devrel.easypermissions.EasyPermissions
import voucher.CheckoutVoucher
import voucher.VoucherSheet
import widget.FieldView

/**
 * The EasyPermissions callbacks receive the results that onRequestPermissionsResult forwards, and
 * SummaryRowFactory supplies the row builders that priceObserver calls inside its with block.
 */
class CheckoutFragment :
  BaseCatalogFragment<CheckoutViewModel>(R.layout.fragment_checkout),
  SummaryRowFactory,
  LocationPermissionDelegate,
  EasyPermissions.PermissionCallbacks,
  EasyPermissions.RationaleCallbacks {

  /**
   * updateVoucherLabel and showAddressError read this property, unlike the helpers that receive
   * the binding as a parameter.
   */
  private val binding: FragmentCheckoutBinding by viewBinding(FragmentCheckoutBinding::bind)

  /**
   * Scoped to the activity, so the same instance is shared with the activity's other fragments and
   * outlives this fragment's view.
   */
  val viewModel: CheckoutViewModel by activityViewModels()

  /**
   * Launched with null input from the warning dialog's first action; a true result leads to
   * preparePinRequest, the same call onPermissionsGranted makes.
   */
  private val permissionLauncher = registerPermissionLauncher(this) { enabled -> if (enabled) viewModel.preparePinRequest() }
  /**
   * Registered as a property initializer because the Activity Result API requires registration
   * before the fragment is created.
   */
  private val pinLauncher = registerForActivityResult(PinContract()) { result ->
    ((result as? PinContract.Result.Success)?.data as? CreateOrderResponse)?.let(viewModel::onPinOrderMade)
    handlePinResult(this, result)
  }

  /**
   * Held so showWarningDialog can dismiss the previous dialog before it creates a new one.
   */
  private var warningDialog: WarningDialog? = null

  override fun onStart() {
    super.onStart()
    // Collection stops after the first non-null card detail, so each start waits for one value at
    // most.
    viewModel.cardDetail.filterNotNull().take(1).collectIn(lifecycleScope) {}
  }

  @SuppressLint("SetTextI18n")
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    binding.let { binding ->
      super.onViewCreated(view, savedInstanceState)
      initToolbar(view, title = AppR.string.checkout_title, alignment = Gravity.START)

      binding.rvProducts.run {
        layoutManager = LinearLayoutManager(requireContext())


        // The divider drawable can be null, and in that case the grey tint is skipped.
        addItemDecoration(
          DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL).also { dividerItemDecoration ->
            dividerItemDecoration.drawable?.setTint(ContextCompat.getColor(requireContext(), AppR.color.grey_2))
          }
        )
      }

      val productAdapter = ProductAdapter()
      binding.rvProducts.adapter = productAdapter
      // Tapping the summary header expands or collapses the summary rows.
      binding.lytSummaryToggle.setOnClickListener { binding.summaryExpandable.toggle() }
      binding.btnPay.setOnClickListener { onPrimaryButtonClick(this, it) }
      binding.bChangeAddress.setOnClickListener { onAddressPickerClick(this, it) }
      binding.lytVoucher.setOnClickListener { onVoucherClick(this, it) }

      binding.btnHelp.setOnClickListener { onHelpClick(this, it) }
      binding.btnCardInfo.setOnClickListener { onCardInfoClick(this, it) }

      // The refresh spinner is switched off by priceObserver when the next price info arrives.
      binding.swipeRefresh.setOnRefreshListener { onRefreshRequested(this) }
      binding.svVoucher.setOnClickListener { onNavigateClick(this, it) }

      binding.etSearch.addTextChangedListener(TextWatchers.afterChanged(searchWatcher(binding, this)))
      binding.etRecipientName.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        // Every keystroke is written to the view model. setText in bindAddressState fires this
        // too, so a Custom address writes its own recipient name back.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { viewModel.recipientName.value = s?.toString() }
        override fun afterTextChanged(s: Editable?) {}
      })

      binding.etPhoneNumber.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        // Same as the name watcher: each change, including programmatic setText, updates
        // phoneNumber.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { viewModel.phoneNumber.value = s?.toString() }
        override fun afterTextChanged(s: Editable?) {}
      })


      viewModel.orderSummary.observe(viewLifecycleOwner, addressHandler(binding, this))
      viewModel.voucherState.collectIn(viewLifecycleOwner.lifecycleScope, voucherStateCollector(binding))

      // A null text leaves the current recipient text unchanged.
      viewModel.recipientText.observe(viewLifecycleOwner) { text -> bindRecipientText(binding, text) }

      // The config is set before items are observed, so the first submit already uses it.
      productAdapter.setConfig(viewModel.adapterConfig)
      viewModel.items.observe(viewLifecycleOwner, cartItemsObserver(productAdapter, this))

      viewModel.priceInfo.observe(viewLifecycleOwner, priceObserver(binding))
      viewModel.actionState.observe(viewLifecycleOwner, paymentObserver(binding, this))
      viewModel.selectedVoucher.collectIn(viewLifecycleOwner.lifecycleScope, selectedVoucherCollector(binding, this))

      // Captured by the observer below; it holds the last snackbar reported through onSnack so a
      // later non-error state can dismiss it.
      var snackBarInstance: Snackbar? = null
      viewModel.snackbarState.observe(viewLifecycleOwner) { state ->
        if (state is CheckoutViewModel.SnackbarState.Error) {
          // return@observe skips the dismiss below, so an Error never dismisses the snackbar it
          // may just have shown.
          ErrorDialogHelper.showError(this, state.error, onSnack = { snackbar: Snackbar -> snackBarInstance = snackbar })
          return@observe
        }
        snackBarInstance?.dismiss()
      }
      viewModel.addressState.collectIn(viewLifecycleOwner.lifecycleScope) { state -> bindAddressState(binding, state) }
      viewModel.recipientInfo.collectIn(viewLifecycleOwner.lifecycleScope, recipientCollector(binding))
      viewModel.phoneInfo.collectIn(viewLifecycleOwner.lifecycleScope, phoneCollector(binding))
      viewModel.discountInfo.collectIn(viewLifecycleOwner.lifecycleScope, discountCollector(binding))
      // With no field states, the voucher flows are not collected and their progress, discount
      // group and selector stay hidden.
      val states = viewModel.fieldStates
      if (states != null) {
        states.vouchers.collectIn(viewLifecycleOwner.lifecycleScope, voucherCollector(binding, this))
        states.voucherStatus.collectIn(viewLifecycleOwner.lifecycleScope, voucherStatusCollector(binding))
        states.voucherTotal.collectIn(viewLifecycleOwner.lifecycleScope, voucherTotalCollector(binding))
      } else {
        binding.pbVouchers.gone()
        binding.gPriceDiscount.gone()
        binding.svVoucher.gone()
        binding.pbVouchers.gone()
      }
      viewModel.cardState.observe(viewLifecycleOwner, cardHandler(binding, this))

      // Each non-null card detail is passed to onCardSelected; null values are dropped by the
      // collector.
      viewModel.cardDetail.collectIn(viewLifecycleOwner.lifecycleScope, selectedCardCollector(this))

      viewModel.voucherSelection.observe(viewLifecycleOwner, voucherSelectionObserver(binding, this))

      // Logged on each view creation, so a recreated view logs the event again.
      AnalyticsLogger.getInstance().logEvent("view_checkout")
    }
  }

  private fun bindRecipientText(binding: FragmentCheckoutBinding, text: String?) {
    text ?: return
    binding.tvRecipientInfo.text = text
  }

  /**
   * Taps are ignored unless actionState is Enabled. The button is disabled before branching so a
   * second tap cannot start a second payment; the missing-arguments case and a tap that asks for
   * the location instead (requireValidThen) re-enable it.
   */
  private fun onPrimaryButtonClick(fragment: CheckoutFragment, view: View) {
    (fragment.viewModel.actionState.value as? CheckoutViewModel.ActionState.Enabled)?.let { state ->
      view.isEnabled = false
      // Navigate goes through the PIN screen; Submit places the order directly via primaryAction.
      // Both first pass the permission and location checks.
      when (state) {
        is CheckoutViewModel.ActionState.Enabled.Navigate -> fragment.requireValidThen(view) {
          // When createPinArguments returns null, no PIN screen opens. The user sees a message,
          // and the button is re-enabled so a retry is possible.
          val bundle = fragment.viewModel.createPinArguments()
          if (bundle != null) {
            fragment.pinLauncher.launch(PinContract.Input.from(bundle))
          } else {
            fragment.showMessage(AppR.string.text_somethingWentWrong)
            view.isEnabled = true
          }
        }
        is CheckoutViewModel.ActionState.Enabled.Submit -> fragment.requireValidThen(view, primaryAction(fragment, view))
      }
    }
  }

  private fun onAddressPickerClick(fragment: CheckoutFragment, view: View) {
    val currentState = fragment.viewModel.addressState.value

    // Only Selected and Fixed carry an address to prefill; every other state opens the picker with
    // none.
    val prefillAddress: ShippingAddress? = when (currentState) {
      is CheckoutViewModel.AddressState.Loaded.Selected -> currentState.address
      is CheckoutViewModel.AddressState.Loaded.Fixed -> currentState.address
      else -> null
    }

    val isFixed = currentState is CheckoutViewModel.AddressState.Loaded.Fixed

    // The same request code is checked in onActivityResult, so the two values must change
    // together.
    fragment.startActivityForResult(
      AddressActivity.createIntent(
        fragment.requireActivity(),
        true,
        prefillAddress,
        isFixed
      ), 5123
    )
  }

  private fun onVoucherClick(fragment: CheckoutFragment, view: View) {
    val state = fragment.viewModel.voucherState.value
    // Taps are ignored until vouchers have loaded. A null voucher list opens the sheet empty, and
    // the current selection's id, or null, is passed along.
    if (state is CheckoutViewModel.VoucherState.Loaded) {
      VoucherSheet.newInstance(state.vouchers.orEmpty(), fragment.viewModel.selectedVoucher.value?.id, voucherSelected(fragment)).show(fragment.parentFragmentManager, "")
    }
  }

  private fun onHelpClick(fragment: CheckoutFragment, view: View) {
    ContactIntents.openHelpArticle(fragment.requireActivity(), "1500340")
  }

  private fun onCardInfoClick(fragment: CheckoutFragment, view: View) {
    // The card may still be null here and is passed on as it is.
    val card: CardDetail? = fragment.viewModel.cardDetail.value
    ContactIntents.openCardInfo(fragment.requireActivity(), card)
  }

  private fun onRefreshRequested(fragment: CheckoutFragment) {
    fragment.viewModel.refresh()
  }

  private fun onNavigateClick(fragment: CheckoutFragment, view: View) {
    fragment.navigate(R.id.fra_tourGuide)
  }

  /**
   * true shows the check-voucher text in the tertiary color, false shows the use-voucher text in
   * blue.
   */
  private fun updateVoucherLabel(show: Boolean) {
    binding.let { binding ->
      if (show) {
        binding.tvVoucherLabel.setTextColor(ContextCompat.getColor(binding.root.context, AppR.color.colorTertiary))
        binding.tvVoucherLabel.text = getString(AppR.string.check_voucher)
      } else {
        binding.tvVoucherLabel.setTextColor(ContextCompat.getColor(binding.root.context, AppR.color.apple_blue))
        binding.tvVoucherLabel.text = getString(AppR.string.use_voucher)
      }
    }
  }

  /**
   * Only a Success whose data is a CreateOrderResponse has an effect; other payloads and result
   * types are ignored. The host activity, if there is one, is finished with RESULT_OK before the
   * navigation to the success destination.
   */
  private fun handlePinResult(fragment: CheckoutFragment, pinResult: PinContract.Result) {
    when (pinResult) {
      is PinContract.Result.Success -> when (val result = pinResult.data) {
        is CreateOrderResponse -> {
          fragment.hostActivity()?.apply {
            setResult(Activity.RESULT_OK)
            finish()
          }

          fragment.navigate(R.id.fra_checkout_success,
              PaymentSuccessActivity.createBundle(result))
        }
      }
      else -> {}
    }
  }

  /**
   * A null or blank message hides the error view, so showAddressError(null) works as a reset.
   */
  private fun showAddressError(message: String?) {
    binding.let { binding ->
      if (message.isNullOrBlank()) {
        binding.tvAddressError.gone()
      } else {
        binding.tvAddressError.text = message
        binding.tvAddressError.visible()
      }
    }
  }

  /**
   * The error is cleared first, and for Loaded every optional view is hidden before the substate
   * shows its own. Moving between substates therefore leaves nothing behind from the previous one.
   */
  private fun bindAddressState(binding: FragmentCheckoutBinding, state: CheckoutViewModel.AddressState) {
    binding.let { binding ->
      showAddressError(null)
      when (state) {
        is CheckoutViewModel.AddressState.Hidden -> binding.llChangeAddress.gone()
        is CheckoutViewModel.AddressState.Loaded -> {
          binding.llChangeAddress.visible()
          binding.bChangeAddress.gone()
          binding.tvAddressType.gone()
          binding.tvRecipient.gone()
          binding.lytFixedAddressInfo.gone()
          binding.tilRecipientName.gone()
          binding.tilPhoneNumber.gone()
          when (state) {
            is CheckoutViewModel.AddressState.Loaded.Selected -> {
              // The address line is joined as full address, city, postal code; for example "Main
              // St 1", "Springfield", "12345" becomes "Main St 1, Springfield, 12345".
              val address = state.address
              binding.bChangeAddress.apply {
                visible()
                setText(AppR.string.address_change)
                ButtonUtils.setActive(this, true)
              }
              // Saved shows the stored label and a read-only "name (phone)" line. Custom shows
              // editable name and phone fields filled from the state.
              if (state is CheckoutViewModel.AddressState.Loaded.Selected.Saved) {
                binding.tvAddressType.visible()
                binding.tvAddressType.text = address.label
                binding.tvAddress.text = "${address.fullAddress}, ${address.city}, ${address.postalCode}"
                binding.tvRecipient.visible()
                binding.tvRecipient.text = "${address.recipientName} (${address.phoneNumber})"
              } else if (state is CheckoutViewModel.AddressState.Loaded.Selected.Custom) {
                binding.lytFixedAddressInfo.visible()
                binding.tvAddress.text = "${address.fullAddress}, ${address.city}, ${address.postalCode}"
                binding.tilRecipientName.visible()
                binding.tilPhoneNumber.visible()
                // These setText calls also trigger the text watchers from onViewCreated, which
                // write the values back into the view model.
                binding.etRecipientName.setText(state.recipientName)
                binding.etPhoneNumber.setText(state.phoneNumber)
              }
            }
            is CheckoutViewModel.AddressState.Loaded.Fixed -> {
              binding.bChangeAddress.apply {
                visible()
                setText(AppR.string.address_fixed)
                ButtonUtils.setActive(this, false)
              }
              val address = state.address
              binding.tvAddressType.visible()
              binding.tvAddressType.text = address.label
              binding.tvAddress.text = "${address.fullAddress}, ${address.city}, ${address.postalCode}"
              binding.tvRecipient.visible()
              binding.tvRecipient.text = "${address.recipientName} (${address.phoneNumber})"
              showAddressError(getString(AppR.string.address_fixed_info))
            }
            is CheckoutViewModel.AddressState.Loaded.Unavailable -> {
              binding.bChangeAddress.apply {
                visible()
                setText(AppR.string.address_change)
                ButtonUtils.setActive(this, true)
              }
              showAddressError(getString(AppR.string.address_unavailable))
            }
            // With no address the address text is cleared, the button reads "add" and is set
            // inactive, and the recipient line shows a placeholder.
            CheckoutViewModel.AddressState.Loaded.Empty -> {
              binding.bChangeAddress.apply {
                visible()
                setText(AppR.string.address_add)
                ButtonUtils.setActive(this, false)
              }
              binding.tvAddress.text = ""
              binding.tvRecipient.visible()
              binding.tvRecipient.setText(AppR.string.address_empty_recipient)
            }
            else -> error("undefined")
          }
        }
        is CheckoutViewModel.AddressState.Error -> {
          when (state) {
            is CheckoutViewModel.AddressState.Error.Remote -> ErrorDialogHelper.showError(this, state.error)
            is CheckoutViewModel.AddressState.Error.Unknown -> showMessage(AppR.string.text_somethingWentWrong)
            else -> error("undefined")
          }
          // After either error the change button is made active so the user can open the picker
          // again.
          ButtonUtils.setActive(binding.bChangeAddress, true)
        }
        // Loading only clears the error message; the rest of the address layout keeps its last
        // state.
        CheckoutViewModel.AddressState.Loading -> {}
      }
    }
  }

  /**
   * The order matters: permission is checked before the location setting. onValid runs only when
   * both pass; otherwise the action is not queued, and the button takes the user's next tap.
   */
  private fun requireValidThen(button: View, onValid: () -> Unit) {
    // The permission request and the warning dialog both fall through to the re-enable below.
    if (!hasPermissions(requireContext())) {
      requestLocationPermission(this)
    } else if (!LocationUtils.isLocationEnabled(requireContext())) {
      showWarningDialog()
    } else {
      // The return skips the re-enable, so the button stays disabled until onValid re-enables it
      // on failure (no PIN arguments, Failed, Dismissed) or the screen moves on.
      return onValid()
    }
    button.isEnabled = true
  }

  /**
   * Granting the permission prepares the PIN request but does not tap the button again.
   */
  override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
    viewModel.preparePinRequest()
  }

  override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
    // Denied permissions are passed, with their request code, to requestPermissionsFor.
    requestPermissionsFor(this, requestCode, perms)
  }

  override fun onRationaleAccepted(requestCode: Int) {

  }

  override fun onRationaleDenied(requestCode: Int) {

  }

  /**
   * Builds a full-width, wrap-height field with a 16dp top margin, an escaped-formatted title, its
   * content prefilled, no end icon and input capped at 6 characters.
   */
  private fun createFieldView(field: Field, listener: FieldView.Listener): FieldView {
    val context = requireContext()
    val fieldView = FieldView(context)

    val params = LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT)
    params.setMargins(0, DensityUtils.dpToPx(16), 0, 0)

    fieldView.layoutParams = params
    fieldView.setTitle(TextFormatter.format(field.title, escaped = true))
    fieldView.setContent(field.content)
    fieldView.setHint(fieldView.resources.getString(AppR.string.hint_type_your_answer))
    fieldView.setEndIcon(null)
    fieldView.setMaxLength(6)
    fieldView.setOnChangeListener(listener)

    return fieldView
  }

  private fun showWarningDialog() {
    // Any dialog still held is dismissed first, so repeated taps do not stack warnings.
    warningDialog?.dismiss()

    // The first action launches the permission launcher; the second does nothing.
    warningDialog = createWarnDialog(requireContext(),
      { permissionLauncher.launch(null) },
      { }
    )

    warningDialog?.show(childFragmentManager, "warn_not_available")
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Only a successful result from the address picker with data is handled; cancels and other
    // request codes return early.
    if (resultCode != Activity.RESULT_OK || requestCode != 5123 || data == null) return

    // force_load skips the returned address entirely and reloads everything through refresh.
    if (data.getBooleanExtra("force_load", false)) {
      viewModel.refresh()
      return
    }

    // A result without a parcelled address changes nothing.
    val selectedAddress = data.getParcelableExtra<ShippingAddress>("selected_address") ?: return

    // An address with a null or blank id is not applied; a snackbar is shown instead.
    if (!selectedAddress.id.isNullOrBlank()) {
      viewModel.selectedAddress.value = selectedAddress
    } else {
      showSnackbar(AppR.string.no_address_selected)
    }
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Forwarding lets EasyPermissions call onPermissionsGranted or onPermissionsDenied on this
    // fragment.
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
  }

  /**
   * Each factory returns a lambda that works only with the binding or fragment passed to it.
   */
  companion object {
    private fun addressHandler(binding: FragmentCheckoutBinding, fragment: CheckoutFragment): (Any?) -> Unit = { }

    /** The voucher entry takes taps once the vouchers are loaded. */
    private fun voucherStateCollector(binding: FragmentCheckoutBinding): suspend (Any?) -> Unit = { state ->
      binding.lytVoucher.isEnabled = state is CheckoutViewModel.VoucherState.Loaded
    }

    /**
     * The value must be a list; elements that are not CartItem are dropped before submit.
     */
    private fun cartItemsObserver(productAdapter: ProductAdapter, fragment: CheckoutFragment): (Any?) -> Unit = { items ->
      productAdapter.submit((items as List<*>).filterIsInstance<CartItem>())
    }

    /** The summary's rows and total, and the total above them; a refresh ends with them. */
    private fun priceObserver(binding: FragmentCheckoutBinding): (Any?) -> Unit = { value ->
      val info = value as CheckoutViewModel.PriceInfo
      val context = binding.root.context
      binding.swipeRefresh.isRefreshing = false
      binding.tvTotal.text = info.total?.let { AmountFormatter.formatCurrency(it) } ?: "-"
      binding.llSummaryRows.removeAllViews()
      with(binding.root.findFragment<CheckoutFragment>()) {
        // Rows are rebuilt on each emission after removeAllViews. A line with a null label shows
        // an empty label, and the with block supplies the fragment as receiver for the
        // SummaryRowFactory extensions.
        info.lines.orEmpty().forEach { line ->
          binding.llSummaryRows.addView(context.createValueRow(line.label.orEmpty(), AmountFormatter.formatCurrency(line.rate.amount),
            14f, 14f, AppR.color.grey_2, AppR.color.grey_2, false))
        }
        // A null total shows "-" in the header and adds no total row; otherwise the total row gets
        // an 8dp top margin.
        info.total?.let { total ->
          binding.llSummaryRows.addView(context.createTotalRow(
            context.createTextView(context.getString(AppR.string.checkout_total), 16f, 1),
            context.createTextView(AmountFormatter.formatCurrency(total), 16f, 1, gravity = Gravity.END),
            Rect(0, DensityUtils.dpToPx(8), 0, 0), true))
        }
      }
    }

    /**
     * Any Enabled emission re-enables the button, including one that a tap had just disabled.
     */
    private fun paymentObserver(binding: FragmentCheckoutBinding, fragment: CheckoutFragment): (Any?) -> Unit = { state ->
      binding.btnPay.isEnabled = state is CheckoutViewModel.ActionState.Enabled
    }

    /** The chosen voucher, or none, in the voucher selector. */
    private fun selectedVoucherCollector(binding: FragmentCheckoutBinding, fragment: CheckoutFragment): suspend (Any?) -> Unit = { voucher ->
      if (voucher is CheckoutVoucher) binding.svVoucher.selectVoucher(voucher.code, voucher.name) else binding.svVoucher.clearSelection()
    }

    /** true: the recipient's name is missing. */
    private fun recipientCollector(binding: FragmentCheckoutBinding): suspend (Any?) -> Unit = { missing ->
      binding.tilRecipientName.error = if (missing == true) binding.root.context.getString(AppR.string.field_required) else null
    }

    /** true: the recipient's phone number is missing. */
    private fun phoneCollector(binding: FragmentCheckoutBinding): suspend (Any?) -> Unit = { missing ->
      binding.tilPhoneNumber.error = if (missing == true) binding.root.context.getString(AppR.string.field_required) else null
    }

    /** The discount row shows while a discount applies. */
    private fun discountCollector(binding: FragmentCheckoutBinding): suspend (Any?) -> Unit = { discount ->
      if (discount is CheckoutViewModel.DiscountState.Applied) binding.gPriceDiscount.visible() else binding.gPriceDiscount.gone()
    }

    /** How many vouchers the selector offers. */
    private fun voucherCollector(binding: FragmentCheckoutBinding, fragment: CheckoutFragment): suspend (Any?) -> Unit = { vouchers ->
      binding.svVoucher.setTotal((vouchers as List<*>).size)
    }

    /** The progress shows while the vouchers load. */
    private fun voucherStatusCollector(binding: FragmentCheckoutBinding): suspend (Any?) -> Unit = { loading ->
      if (loading == true) binding.pbVouchers.visible() else binding.pbVouchers.gone()
    }

    /** What the chosen voucher takes off. */
    private fun voucherTotalCollector(binding: FragmentCheckoutBinding): suspend (Any?) -> Unit = { discount ->
      binding.tvPriceDiscount.text = (discount as? Double)?.let { "-" + AmountFormatter.formatCurrency(it) }.orEmpty()
    }

    private fun cardHandler(binding: FragmentCheckoutBinding, fragment: CheckoutFragment): (Any?) -> Unit = { }

    /**
     * Null cards are ignored, so a cleared card never reaches onCardSelected.
     */
    private fun selectedCardCollector(fragment: CheckoutFragment): suspend (CardDetail?) -> Unit = { card ->
      if (card != null) {
        fragment.viewModel.onCardSelected(card)
      }
    }

    /**
     * Only true shows the check-voucher label; false and null show the use-voucher label.
     */
    private fun voucherSelectionObserver(binding: FragmentCheckoutBinding, fragment: CheckoutFragment): (Any?) -> Unit = { selected ->
      fragment.updateVoucherLabel(selected == true)
    }

    /** Places the order; the button takes taps again when it is not made, and a made one ends as the PIN's does. */
    private fun primaryAction(fragment: CheckoutFragment, view: View): () -> Unit = {
      fragment.viewModel.placeOrder { state ->
        when (state) {
          is BaseCheckoutViewModel.CreateOrderState.Succeeded -> fragment.handlePinResult(fragment, PinContract.Result.Success(state.result))
          is BaseCheckoutViewModel.CreateOrderState.Failed -> {
            // The error is shown and the button re-enabled so the user can retry.
            ErrorDialogHelper.showError(fragment, state.error)
            view.isEnabled = true
          }
          // Dismissed only re-enables the button; Submitting leaves it disabled while the order is
          // in flight.
          BaseCheckoutViewModel.CreateOrderState.Dismissed -> view.isEnabled = true
          BaseCheckoutViewModel.CreateOrderState.Submitting -> Unit
        }
      }
    }

    /**
     * Any value that is not a CheckoutVoucher, null included, reaches selectVoucher as null.
     */
    private fun voucherSelected(fragment: CheckoutFragment): (Any?) -> Unit = { voucher ->
      fragment.viewModel.selectVoucher(voucher as? CheckoutVoucher)
    }

    private fun searchWatcher(binding: FragmentCheckoutBinding, fragment: CheckoutFragment): (Any?) -> Unit = { }
  }
}
