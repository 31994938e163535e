/*
 * Holds the form_select layout's root and its FormSelectView, found once by id in the constructor;
 * inflate creates the layout and delegates to bind, which also wraps an existing view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.eldarel.wallet.R;
import com.eldarel.wallet.common.widget.FormSelectView;

/** View binding of layout/form_select.xml. */
public final class FormSelectBinding {
  private final View rootView;
  public final FormSelectView formSelect;

  private FormSelectBinding(View rootView) {
    this.rootView = rootView;
    // Null when the layout has no view with this id.
    formSelect = rootView.findViewById(R.id.formSelect);
  }

  public View getRoot() {
    return rootView;
  }

  public static FormSelectBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.form_select, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static FormSelectBinding bind(View rootView) {
    return new FormSelectBinding(rootView);
  }
}
