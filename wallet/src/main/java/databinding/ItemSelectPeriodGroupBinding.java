/*
 * Holds one item_select_period_group row's root, title and icon, each found once by id in the
 * constructor so that an adapter can reuse the lookups. inflate creates the layout and delegates
 * to bind, which wraps an already inflated row.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.eldarel.wallet.R;

/** View binding of layout/item_select_period_group.xml. */
public final class ItemSelectPeriodGroupBinding {
  private final View rootView;
  public final TextView title;
  public final ImageView icon;

  private ItemSelectPeriodGroupBinding(View rootView) {
    this.rootView = rootView;
    title = rootView.findViewById(R.id.title);
    icon = rootView.findViewById(R.id.icon);
  }

  public View getRoot() {
    return rootView;
  }

  public static ItemSelectPeriodGroupBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // For an AdapterView or RecyclerView row, pass false, since those parents add rows themselves.
    View root = inflater.inflate(R.layout.item_select_period_group, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static ItemSelectPeriodGroupBinding bind(View rootView) {
    return new ItemSelectPeriodGroupBinding(rootView);
  }
}
