/*
 * Wraps the PIN info layout and keeps only its close button. inflate inflates the layout and
 * passes the result through bind, so both paths build the binding the same way.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import com.eldarel.wallet.R;

/** View binding of layout/pin_info.xml. */
public final class PinInfoBinding {
  private final View rootView;
  public final Button closeButton;

  private PinInfoBinding(View rootView) {
    this.rootView = rootView;
    // Null when the layout has no closeButton id, since findViewById then finds nothing.
    closeButton = rootView.findViewById(R.id.closeButton);
  }

  public View getRoot() {
    return rootView;
  }

  public static PinInfoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pin_info, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static PinInfoBinding bind(View rootView) {
    return new PinInfoBinding(rootView);
  }
}
