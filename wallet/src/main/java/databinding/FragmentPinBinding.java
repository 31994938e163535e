/*
 * Holds the fragment_pin layout's root, its text view and its info button, each found once by id
 * in the constructor; inflate creates the layout and delegates to bind, which also wraps an
 * existing view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import com.eldarel.wallet.R;

/** View binding of layout/fragment_pin.xml. */
public final class FragmentPinBinding {
  private final View rootView;
  public final TextView pinText;
  public final Button infoButton;

  private FragmentPinBinding(View rootView) {
    this.rootView = rootView;
    pinText = rootView.findViewById(R.id.pinText);
    infoButton = rootView.findViewById(R.id.infoButton);
  }

  public View getRoot() {
    return rootView;
  }

  public static FragmentPinBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_pin, parent, false);
    // The root is added by hand only on request, and the parent must then be non-null.
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static FragmentPinBinding bind(View rootView) {
    return new FragmentPinBinding(rootView);
  }
}
