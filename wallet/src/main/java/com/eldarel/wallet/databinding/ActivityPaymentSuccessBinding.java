/*
 * Inflates the payment result layout and finds its button and four text views once, so callers
 * reach them as fields.
 */
package com.eldarel.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.eldarel.wallet.R;

/** View binding of layout/activity_payment_success.xml. */
public final class ActivityPaymentSuccessBinding {
  private final View rootView;
  public final Button btDone;
  public final TextView tvAmount;
  public final TextView tvNote;
  public final TextView tvRecipient;
  public final TextView tvTransactionId;

  /**
   * findViewById returns null for an id the layout lacks, and none of these fields is checked.
   */
  private ActivityPaymentSuccessBinding(View rootView) {
    this.rootView = rootView;
    btDone = rootView.findViewById(R.id.btDone);
    tvAmount = rootView.findViewById(R.id.tvAmount);
    tvNote = rootView.findViewById(R.id.tvNote);
    tvRecipient = rootView.findViewById(R.id.tvRecipient);
    tvTransactionId = rootView.findViewById(R.id.tvTransactionId);
  }

  public View getRoot() {
    return rootView;
  }

  public static ActivityPaymentSuccessBinding inflate(LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not applied until the root is added to
    // one.
    return new ActivityPaymentSuccessBinding(inflater.inflate(R.layout.activity_payment_success, null, false));
  }
}
