/*
 * Holds the popup layout's root and its message TextView, found by id once; only inflate is
 * offered.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.eldarel.wallet.R;

/** View binding of layout/floating_popup.xml. */
public final class FloatingPopupBinding {
  private final View rootView;
  public final TextView messageTextView;

  private FloatingPopupBinding(View rootView) {
    this.rootView = rootView;
    messageTextView = rootView.findViewById(R.id.messageTextView);
  }

  public View getRoot() {
    return rootView;
  }

  public static FloatingPopupBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated against the parent for its layout params, then added by hand only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.floating_popup, parent, false);
    if (attachToParent) parent.addView(root);
    return new FloatingPopupBinding(root);
  }
}
