/*
 * Holds the franchise share sheet's root, its title and subtitle texts, and six share buttons,
 * each found once by id in the constructor; only inflate is offered.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.eldarel.franchise.R;

/** View binding of layout/franchise_share_bottom_sheet.xml. */
public final class FranchiseShareBottomSheetBinding {
  private final View rootView;
  public final TextView tvTitle, tvSubtitle;
  /**
   * The buttons are typed only as View, which is enough for click listeners.
   */
  public final View btnFb, btnLine, btnMessenger, btnLinkedIn, btnCopyLink, btnMore;

  private FranchiseShareBottomSheetBinding(View root) {
    rootView = root;
    tvTitle = root.findViewById(R.id.tvTitle);
    tvSubtitle = root.findViewById(R.id.tvSubtitle);
    btnFb = root.findViewById(R.id.btnFb);
    btnLine = root.findViewById(R.id.btnLine);
    btnMessenger = root.findViewById(R.id.btnMessenger);
    btnLinkedIn = root.findViewById(R.id.btnLinkedIn);
    btnCopyLink = root.findViewById(R.id.btnCopyLink);
    btnMore = root.findViewById(R.id.btnMore);
  }

  public View getRoot() {
    return rootView;
  }

  public static FranchiseShareBottomSheetBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The parent lends layout params during inflation, and the root joins it only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.franchise_share_bottom_sheet, parent, false);
    if (attachToParent) parent.addView(root);
    return new FranchiseShareBottomSheetBinding(root);
  }
}
