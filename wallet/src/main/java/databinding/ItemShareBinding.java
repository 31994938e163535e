/*
 * Wraps an inflated share-item layout and exposes its views as fields, each looked up once in the
 * private constructor. bind wraps a view that is already inflated; inflate creates the layout
 * first and then wraps it. getRoot returns the view the lookups ran under.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.eldarel.mgl.R;

/** View binding of layout/item_share.xml. */
public final class ItemShareBinding {
  private final View rootView;
  public final ImageView ivPhoto, appCompatImageView4;
  public final TextView tvTitle, lbYouGet, tvYourReward;
  public final View btnShare, btnShareWhatsApp;

  private ItemShareBinding(View root) {
    rootView = root;
    ivPhoto = root.findViewById(R.id.ivPhoto);
    appCompatImageView4 = root.findViewById(R.id.appCompatImageView4);
    tvTitle = root.findViewById(R.id.tvTitle);
    lbYouGet = root.findViewById(R.id.lbYouGet);
    tvYourReward = root.findViewById(R.id.tvYourReward);
    btnShare = root.findViewById(R.id.btnShare);
    btnShareWhatsApp = root.findViewById(R.id.btnShareWhatsApp);
  }

  public View getRoot() {
    return rootView;
  }

  public static ItemShareBinding bind(View root) {
    return new ItemShareBinding(root);
  }

  public static ItemShareBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added by hand, so root is the item itself; inflate(…, true) would
    // return parent instead.
    View root = inflater.inflate(R.layout.item_share, parent, false);
    if (attachToParent) parent.addView(root);
    return new ItemShareBinding(root);
  }
}
