/*
 * Wraps the list screen's inflated layout: the empty-state view, the offers list and the refresh
 * container are looked up once in the constructor and kept as fields. Both bind and inflate end in
 * that constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.eldarel.mgl.R;

/** View binding of layout/mgl_layout_list.xml. */
public final class MglLayoutListBinding {
  private final View rootView;
  public final View lytEmpty;
  public final RecyclerView rvOffers;
  public final SwipeRefreshLayout srlRefresh;

  private MglLayoutListBinding(View root) {
    rootView = root;
    lytEmpty = root.findViewById(R.id.lytEmpty);
    rvOffers = root.findViewById(R.id.rvOffers);
    srlRefresh = root.findViewById(R.id.srlRefresh);
  }

  public View getRoot() {
    return rootView;
  }

  public static MglLayoutListBinding bind(View root) {
    return new MglLayoutListBinding(root);
  }

  public static MglLayoutListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by addView after inflating, so the returned binding's root is the
    // new layout, never parent.
    View root = inflater.inflate(R.layout.mgl_layout_list, parent, false);
    if (attachToParent) parent.addView(root);
    return new MglLayoutListBinding(root);
  }
}
