/*
 * Holds typed references to the views of the checkout layout, found by id under one root view.
 * bind wraps a view that already has the layout inflated; it inflates nothing itself. Each field
 * is looked up once, at binding time, and getRoot returns the view that was passed in. The fields
 * are final, so a view replaced later is not seen by the binding.
 */
package com.eldarel.catalog.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.eldarel.catalog.R;

/** View binding of layout/fragment_checkout.xml. */
public final class FragmentCheckoutBinding {
  /**
   * The view that was passed to bind, returned unchanged by getRoot.
   */
  private final View rootView;
  /**
   * The list that shows the cart's products.
   */
  public final androidx.recyclerview.widget.RecyclerView rvProducts;
  public final View lytSummaryToggle;
  public final View lytVoucher;
  public final View btnHelp;
  public final View btnCardInfo;
  public final Button btnPay;
  /**
   * The part of the summary that expands and collapses.
   */
  public final net.cachapa.expandablelayout.ExpandableLayout summaryExpandable;
  public final com.google.android.material.button.MaterialButton bChangeAddress;
  public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefresh;
  /**
   * The view that lets the user pick a voucher.
   */
  public final com.eldarel.wallet.common.widget.VoucherSelectorView svVoucher;
  public final EditText etSearch;
  /**
   * The recipient's name and phone number, typed in when the address has no recipient.
   */
  public final EditText etRecipientName;
  public final EditText etPhoneNumber;
  /**
   * The layouts that wrap the two recipient fields and can show their hints or errors.
   */
  public final com.google.android.material.textfield.TextInputLayout tilRecipientName;
  public final com.google.android.material.textfield.TextInputLayout tilPhoneNumber;
  public final TextView tvRecipientInfo;
  public final TextView tvVoucherLabel;
  /**
   * Shows a problem with the chosen address.
   */
  public final TextView tvAddressError;
  public final TextView tvAddressType;
  public final TextView tvRecipient;
  public final TextView tvAddress;
  public final ProgressBar pbVouchers;
  /**
   * A ConstraintLayout Group, so setting its visibility shows or hides all the views it references
   * together.
   */
  public final androidx.constraintlayout.widget.Group gPriceDiscount;
  public final LinearLayout llChangeAddress;
  public final View lytFixedAddressInfo;
  /**
   * The rows of the summary, kept in a vertical LinearLayout.
   */
  public final LinearLayout llSummaryRows;
  public final TextView tvTotal;
  public final TextView tvPriceDiscount;

  /**
   * Private, so bind is the only way to make a binding.
   */
  private FragmentCheckoutBinding(View rootView) {
    this.rootView = rootView;
    // Each view is looked up by id under the root only, in the order of the field declarations.
    rvProducts = rootView.findViewById(R.id.rvProducts);
    lytSummaryToggle = rootView.findViewById(R.id.lytSummaryToggle);
    lytVoucher = rootView.findViewById(R.id.lytVoucher);
    btnHelp = rootView.findViewById(R.id.btnHelp);
    btnCardInfo = rootView.findViewById(R.id.btnCardInfo);
    btnPay = rootView.findViewById(R.id.btnPay);
    summaryExpandable = rootView.findViewById(R.id.summaryExpandable);
    bChangeAddress = rootView.findViewById(R.id.bChangeAddress);
    swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
    svVoucher = rootView.findViewById(R.id.svVoucher);
    etSearch = rootView.findViewById(R.id.etSearch);
    etRecipientName = rootView.findViewById(R.id.etRecipientName);
    etPhoneNumber = rootView.findViewById(R.id.etPhoneNumber);
    tilRecipientName = rootView.findViewById(R.id.tilRecipientName);
    tilPhoneNumber = rootView.findViewById(R.id.tilPhoneNumber);
    tvRecipientInfo = rootView.findViewById(R.id.tvRecipientInfo);
    tvVoucherLabel = rootView.findViewById(R.id.tvVoucherLabel);
    tvAddressError = rootView.findViewById(R.id.tvAddressError);
    tvAddressType = rootView.findViewById(R.id.tvAddressType);
    tvRecipient = rootView.findViewById(R.id.tvRecipient);
    tvAddress = rootView.findViewById(R.id.tvAddress);
    pbVouchers = rootView.findViewById(R.id.pbVouchers);
    gPriceDiscount = rootView.findViewById(R.id.gPriceDiscount);
    llChangeAddress = rootView.findViewById(R.id.llChangeAddress);
    lytFixedAddressInfo = rootView.findViewById(R.id.lytFixedAddressInfo);
    llSummaryRows = rootView.findViewById(R.id.llSummaryRows);
    tvTotal = rootView.findViewById(R.id.tvTotal);
    tvPriceDiscount = rootView.findViewById(R.id.tvPriceDiscount);
  }

  public View getRoot() {
    return rootView;
  }

  /**
   * Must get the root of an inflated fragment_checkout layout, because the lookups only search
   * under the view given.
   */
  public static FragmentCheckoutBinding bind(View view) {
    return new FragmentCheckoutBinding(view);
  }
}
