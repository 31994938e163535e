/*
 * Holds the views of the fragment_mgl_detail layout, all looked up by id once in the constructor:
 * ten plain View fields, the ImageButton bShareStore, the store image, three text views, a search
 * EditText, tabs with a ViewPager2, and a LoadingView. Only inflate is offered, so the root is
 * always created here, not wrapped.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.viewpager2.widget.ViewPager2;
import com.eldarel.mgl.R;
import com.eldarel.wallet.common.widget.LoadingView;
import com.google.android.material.tabs.TabLayout;

/** View binding of layout/fragment_mgl_detail.xml. */
public final class FragmentMglDetailBinding {
  private final View rootView;
  /**
   * These fields are typed only as View, so callers must cast to reach anything beyond View's own
   * methods.
   */
  public final View appBar, layoutContent, bBack, bSoldList, bShareWa, bCopyLink, bOrderHistory, fragmentSearch, line2, emptyState;
  public final ImageButton bShareStore;
  public final ImageView ivStore;
  public final TextView tvStoreName, tvSeller, tvLabel;
  public final EditText etSearch;
  public final TabLayout tabLayout;
  public final ViewPager2 viewPager;
  public final LoadingView loadingView;

  private FragmentMglDetailBinding(View root) {
    rootView = root;
    appBar = root.findViewById(R.id.appBar);
    layoutContent = root.findViewById(R.id.layoutContent);
    bBack = root.findViewById(R.id.bBack);
    bSoldList = root.findViewById(R.id.bSoldList);
    bShareStore = root.findViewById(R.id.bShareStore);
    bShareWa = root.findViewById(R.id.bShareWa);
    bCopyLink = root.findViewById(R.id.bCopyLink);
    bOrderHistory = root.findViewById(R.id.bOrderHistory);
    fragmentSearch = root.findViewById(R.id.fragmentSearch);
    line2 = root.findViewById(R.id.line2);
    emptyState = root.findViewById(R.id.emptyState);
    ivStore = root.findViewById(R.id.ivStore);
    tvStoreName = root.findViewById(R.id.tvStoreName);
    tvSeller = root.findViewById(R.id.tvSeller);
    tvLabel = root.findViewById(R.id.tvLabel);
    etSearch = root.findViewById(R.id.etSearch);
    tabLayout = root.findViewById(R.id.tabLayout);
    viewPager = root.findViewById(R.id.viewPager);
    // Each lookup gives null when the layout lacks the id.
    loadingView = root.findViewById(R.id.loadingView);
  }

  public View getRoot() {
    return rootView;
  }

  public static FragmentMglDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated with the parent for its layout params but not attached; the root is added below
    // only on request, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_mgl_detail, parent, false);
    if (attachToParent) parent.addView(root);
    return new FragmentMglDetailBinding(root);
  }
}
