/*
 * Finds the PIN screen's submit button, input, error text and title in a layout root. inflate
 * creates that root, and bind wraps a root that already exists.
 */
package com.eldarel.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import com.eldarel.wallet.R;
import com.google.android.material.textfield.TextInputEditText;

/** View binding of layout/activity_pin.xml. */
public final class ActivityPinBinding {
  private final View rootView;
  public final Button btSubmit;
  public final TextInputEditText etPin;
  public final TextView tvError;
  public final TextView tvTitle;

  private ActivityPinBinding(View rootView) {
    this.rootView = rootView;
    btSubmit = rootView.findViewById(R.id.btSubmit);
    etPin = rootView.findViewById(R.id.etPin);
    tvError = rootView.findViewById(R.id.tvError);
    tvTitle = rootView.findViewById(R.id.tvTitle);
  }

  public View getRoot() {
    return rootView;
  }

  public static ActivityPinBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed so the root's layout attributes resolve against it, but the root is added
   * only when attachToParent is true, and then parent must not be null.
   */
  public static ActivityPinBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_pin, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static ActivityPinBinding bind(View rootView) {
    return new ActivityPinBinding(rootView);
  }
}
