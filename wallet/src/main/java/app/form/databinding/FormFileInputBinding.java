/*
 * Binds the form_file_input layout to its one FileInputView, imView, found by id when bind wraps
 * the root.
 */
package app.form.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.eldarel.wallet.R;
import com.eldarel.wallet.common.widget.FileInputView;

/** View binding of layout/form_file_input.xml. */
public final class FormFileInputBinding {
  private final View rootView;
  public final FileInputView imView;

  private FormFileInputBinding(View rootView) {
    this.rootView = rootView;
    imView = rootView.findViewById(R.id.imView);
  }

  public View getRoot() {
    return rootView;
  }

  public static FormFileInputBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.form_file_input, parent, false);
    // Inflation uses the parent only for layout parameters; the root joins it only if
    // attachToParent is true, which then needs a non-null parent.
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static FormFileInputBinding bind(View rootView) {
    return new FormFileInputBinding(rootView);
  }
}
