/*
 * Holds the title, info text, TextInputLayout and EditText of the form_text_input layout; bind
 * reads them by id once, so the fields keep the same view objects for the binding's life.
 */
package app.form.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.eldarel.wallet.R;
import com.google.android.material.textfield.TextInputLayout;

/** View binding of layout/form_text_input.xml. */
public final class FormTextInputBinding {
  private final View rootView;
  public final TextView info;
  public final EditText input;
  public final TextInputLayout inputLayout;
  public final TextView title;

  private FormTextInputBinding(View rootView) {
    this.rootView = rootView;
    info = rootView.findViewById(R.id.info);
    input = rootView.findViewById(R.id.input);
    inputLayout = rootView.findViewById(R.id.inputLayout);
    title = rootView.findViewById(R.id.title);
  }

  public View getRoot() {
    return rootView;
  }

  public static FormTextInputBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.form_text_input, parent, false);
    // The parent serves for layout parameters during inflation; adding happens here only on
    // request, and with a null parent that request throws.
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static FormTextInputBinding bind(View rootView) {
    return new FormTextInputBinding(rootView);
  }
}
