/*
 * Wraps the transfer amount layout, whose root must be an InterceptTouchLayout, and finds its
 * inputs, texts, chip group, scroll view and transfer button once. The root keeps its concrete
 * type, so callers can set its intercept listener directly through getRoot.
 */
package com.eldarel.wallet.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import com.eldarel.wallet.R;
import com.eldarel.wallet.common.widget.InterceptTouchLayout;
import com.google.android.material.chip.ChipGroup;

/** View binding of layout/fragment_transfer_point_input_amount.xml. */
public final class FragmentTransferPointInputAmountBinding {
  private final InterceptTouchLayout rootView;
  public final Button bTransfer;
  public final ChipGroup chipGroupNote;
  public final EditText etAmount;
  public final View etAmountWrapper;
  public final EditText etNote;
  public final ImageView ivRecipientReceiveAmountInfo;
  public final NestedScrollView scrollView;
  public final TextView tvAmountFormSuffix;
  public final TextView tvBalance;
  public final TextView tvNoteCounter;
  public final TextView tvRecipientAccount;
  public final TextView tvRecipientName;
  public final TextView tvRecipientPhone;
  public final TextView tvRecipientReceiveAmount;

  /**
   * Lookups go through the InterceptTouchLayout, which as a ViewGroup searches its whole subtree;
   * a missing id leaves its field null.
   */
  private FragmentTransferPointInputAmountBinding(InterceptTouchLayout rootView) {
    this.rootView = rootView;
    bTransfer = rootView.findViewById(R.id.bTransfer);
    chipGroupNote = rootView.findViewById(R.id.chipGroupNote);
    etAmount = rootView.findViewById(R.id.etAmount);
    etAmountWrapper = rootView.findViewById(R.id.etAmountWrapper);
    etNote = rootView.findViewById(R.id.etNote);
    ivRecipientReceiveAmountInfo = rootView.findViewById(R.id.ivRecipientReceiveAmountInfo);
    scrollView = rootView.findViewById(R.id.scrollView);
    tvAmountFormSuffix = rootView.findViewById(R.id.tvAmountFormSuffix);
    tvBalance = rootView.findViewById(R.id.tvBalance);
    tvNoteCounter = rootView.findViewById(R.id.tvNoteCounter);
    tvRecipientAccount = rootView.findViewById(R.id.tvRecipientAccount);
    tvRecipientName = rootView.findViewById(R.id.tvRecipientName);
    tvRecipientPhone = rootView.findViewById(R.id.tvRecipientPhone);
    tvRecipientReceiveAmount = rootView.findViewById(R.id.tvRecipientReceiveAmount);
  }

  /**
   * Returns the same root that bind received, typed so that no cast is needed.
   */
  public InterceptTouchLayout getRoot() {
    return rootView;
  }

  public static FragmentTransferPointInputAmountBinding bind(View rootView) {
    // The cast throws ClassCastException when the root is any other view, a plain LinearLayout for
    // example, so a wrong layout fails here at bind.
    return new FragmentTransferPointInputAmountBinding((InterceptTouchLayout) rootView);
  }
}
