/*
 * Binds the select_form layout to its single FormSelectView, vSelect; there is only the
 * three-argument inflate, so callers always name a parent.
 */
package app.form.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.eldarel.wallet.R;
import com.eldarel.wallet.common.widget.FormSelectView;

/** View binding of layout/select_form.xml. */
public final class SelectFormBinding {
  private final View rootView;
  public final FormSelectView vSelect;

  private SelectFormBinding(View rootView) {
    this.rootView = rootView;
    vSelect = rootView.findViewById(R.id.vSelect);
  }

  public View getRoot() {
    return rootView;
  }

  public static SelectFormBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.select_form, parent, false);
    // Inflated without attaching so the parent's layout parameters apply; the root is added to the
    // parent only when asked.
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static SelectFormBinding bind(View rootView) {
    return new SelectFormBinding(rootView);
  }
}
