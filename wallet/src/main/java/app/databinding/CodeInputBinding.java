/*
 * Holds the code-entry layout's root plus its input field and submit button, looked up once by id
 * when bind wraps a root; the private constructor leaves bind as the only way to create one.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import app.R;
import com.google.android.material.textfield.TextInputEditText;

/** View binding of layout/code_input.xml. */
public final class CodeInputBinding {
  private final View rootView;
  public final TextInputEditText input;
  public final Button submitButton;

  private CodeInputBinding(View rootView) {
    this.rootView = rootView;
    input = rootView.findViewById(R.id.input);
    submitButton = rootView.findViewById(R.id.submitButton);
  }

  public View getRoot() {
    return rootView;
  }

  public static CodeInputBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static CodeInputBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.code_input, parent, false);
    // The layout is always inflated unattached and added here only on request; attachToParent true
    // with a null parent throws NullPointerException.
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static CodeInputBinding bind(View rootView) {
    return new CodeInputBinding(rootView);
  }
}
