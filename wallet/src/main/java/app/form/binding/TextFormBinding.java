/*
 * Exposes the answer field and the amount-limit, helper and name texts of the form_text layout.
 * FormPhoneHolder inflates its row through this and then calls bind on the same root again, so
 * both binding objects refer to identical views.
 */
package app.form.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.eldarel.wallet.R;

/** View binding of layout/form_text.xml. */
public final class TextFormBinding {
  private final View rootView;
  public final EditText etAnswer;
  public final TextView tvAmountLimit;
  public final TextView tvHelper;
  public final TextView tvName;

  private TextFormBinding(View rootView) {
    this.rootView = rootView;
    etAnswer = rootView.findViewById(R.id.etAnswer);
    tvAmountLimit = rootView.findViewById(R.id.tvAmountLimit);
    tvHelper = rootView.findViewById(R.id.tvHelper);
    tvName = rootView.findViewById(R.id.tvName);
  }

  public View getRoot() {
    return rootView;
  }

  public static TextFormBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.form_text, parent, false);
    // A RecyclerView row should pass false here, since the list attaches item views itself.
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static TextFormBinding bind(View rootView) {
    return new TextFormBinding(rootView);
  }
}
