/*
 * Holds the root of the form_select_view layout and seven children, each found by id once in the
 * constructor: a container, text views for content, lbInfo, subtitle and title, and two icons.
 * inflate creates the layout and delegates to bind, which also wraps an already inflated view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.eldarel.wallet.R;

/** View binding of layout/form_select_view.xml. */
public final class FormSelectViewBinding {
  private final View rootView;
  public final View container;
  public final TextView content;
  public final ImageView ivIcon;
  public final ImageView ivIconStart;
  public final TextView lbInfo;
  public final TextView subtitle;
  public final TextView title;

  private FormSelectViewBinding(View rootView) {
    this.rootView = rootView;
    container = rootView.findViewById(R.id.container);
    content = rootView.findViewById(R.id.content);
    ivIcon = rootView.findViewById(R.id.ivIcon);
    ivIconStart = rootView.findViewById(R.id.ivIconStart);
    lbInfo = rootView.findViewById(R.id.lbInfo);
    subtitle = rootView.findViewById(R.id.subtitle);
    title = rootView.findViewById(R.id.title);
  }

  public View getRoot() {
    return rootView;
  }

  public static FormSelectViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.form_select_view, parent, false);
    // addView needs a non-null parent; with attachToParent false, the parent only supplies layout
    // params.
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static FormSelectViewBinding bind(View rootView) {
    return new FormSelectViewBinding(rootView);
  }
}
