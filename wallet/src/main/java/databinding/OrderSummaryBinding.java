/*
 * Wraps an inflated order summary and keeps its title, back button, rows container, divider and
 * continue button as fields found once in the constructor. Only inflate creates it: with no bind,
 * an already-inflated view cannot be wrapped.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.eldarel.catalog.R;

/** View binding of layout/order_summary.xml. */
public final class OrderSummaryBinding {
  private final View rootView;
  public final TextView titleView;
  public final View backButton;
  public final LinearLayout rowsContainer;
  public final View dividerView;
  public final Button continueButton;

  private OrderSummaryBinding(View rootView) {
    this.rootView = rootView;
    titleView = rootView.findViewById(R.id.titleView);
    backButton = rootView.findViewById(R.id.backButton);
    rowsContainer = rootView.findViewById(R.id.rowsContainer);
    dividerView = rootView.findViewById(R.id.dividerView);
    continueButton = rootView.findViewById(R.id.continueButton);
  }

  public View getRoot() {
    return rootView;
  }

  public static OrderSummaryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // parent only lends layout params here; the view joins it through addView below, and only when
    // asked.
    View root = inflater.inflate(R.layout.order_summary, parent, false);
    if (attachToParent) parent.addView(root);
    return new OrderSummaryBinding(root);
  }
}
