/*
 * Gives typed access to the deep-link sheet's button, input and prefix text: inflate creates the
 * root, and bind, also usable on a root inflated elsewhere, reads the three views by id once.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import app.R;
import com.google.android.material.textfield.TextInputEditText;

/** View binding of layout/deep_link_sheet.xml. */
public final class DeepLinkSheetBinding {
  private final View rootView;
  public final Button button;
  public final TextInputEditText input;
  public final TextView prefix;

  private DeepLinkSheetBinding(View rootView) {
    this.rootView = rootView;
    button = rootView.findViewById(R.id.button);
    input = rootView.findViewById(R.id.input);
    prefix = rootView.findViewById(R.id.prefix);
  }

  public View getRoot() {
    return rootView;
  }

  public static DeepLinkSheetBinding inflate(LayoutInflater inflater) {
    // Passes a null parent, so the root gets no parent layout parameters and is never attached.
    return inflate(inflater, null, false);
  }

  public static DeepLinkSheetBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.deep_link_sheet, parent, false);
    // With attachToParent true the parent must not be null, since the root is added to it by hand.
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static DeepLinkSheetBinding bind(View rootView) {
    return new DeepLinkSheetBinding(rootView);
  }
}
