/*
 * Wraps the voucher selector layout and keeps its icon, background image, label and action text as
 * fields found once in the constructor. Only inflate creates it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.eldarel.wallet.R;

/** View binding of layout/voucher_selector.xml. */
public final class VoucherSelectorBinding {
  private final View rootView;
  public final ImageView ivIcon;
  public final ImageView ivBackground;
  public final TextView tvLabel;
  public final TextView tvAction;

  private VoucherSelectorBinding(View rootView) {
    this.rootView = rootView;
    ivIcon = rootView.findViewById(R.id.ivIcon);
    ivBackground = rootView.findViewById(R.id.ivBackground);
    tvLabel = rootView.findViewById(R.id.tvLabel);
    tvAction = rootView.findViewById(R.id.tvAction);
  }

  public View getRoot() {
    return rootView;
  }

  public static VoucherSelectorBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned root is this layout, then added to parent only when
    // attachToParent is true; parent must be non-null in that case.
    View root = inflater.inflate(R.layout.voucher_selector, parent, false);
    if (attachToParent) parent.addView(root);
    return new VoucherSelectorBinding(root);
  }
}
