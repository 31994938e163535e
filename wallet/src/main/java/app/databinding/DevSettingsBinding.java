/*
 * Wraps the dev settings layout: bind looks up its four text inputs (basic, deviceId, token, url)
 * and its reset and save buttons by id, once, and keeps them in final fields next to the root that
 * getRoot returns.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import app.R;
import com.google.android.material.textfield.TextInputEditText;

/** View binding of layout/dev_settings.xml. */
public final class DevSettingsBinding {
  private final View rootView;
  public final TextInputEditText basic;
  public final TextInputEditText deviceId;
  public final Button resetButton;
  public final Button saveButton;
  public final TextInputEditText token;
  public final TextInputEditText url;

  private DevSettingsBinding(View rootView) {
    this.rootView = rootView;
    basic = rootView.findViewById(R.id.basic);
    deviceId = rootView.findViewById(R.id.deviceId);
    resetButton = rootView.findViewById(R.id.resetButton);
    saveButton = rootView.findViewById(R.id.saveButton);
    token = rootView.findViewById(R.id.token);
    url = rootView.findViewById(R.id.url);
  }

  public View getRoot() {
    return rootView;
  }

  public static DevSettingsBinding inflate(LayoutInflater inflater) {
    // The short form inflates with no parent and never attaches, leaving the caller to place the
    // root.
    return inflate(inflater, null, false);
  }

  public static DevSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dev_settings, parent, false);
    // Attachment is done by hand after an unattached inflate, which needs a non-null parent.
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static DevSettingsBinding bind(View rootView) {
    return new DevSettingsBinding(rootView);
  }
}
