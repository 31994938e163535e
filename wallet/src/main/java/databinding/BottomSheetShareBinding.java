/*
 * Holds the share sheet's root and six buttons, each found by id once, in the constructor;
 * findViewById gives null for an id the layout lacks. Only inflate is offered, with no bind.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.eldarel.mgl.R;

/** View binding of layout/bottom_sheet_share.xml. */
public final class BottomSheetShareBinding {
  private final View rootView;
  public final View btnFacebook, btnLine, btnMessenger, btnLinkedIn, btnCopyLink, btnMore;

  private BottomSheetShareBinding(View root) {
    rootView = root;
    btnFacebook = root.findViewById(R.id.btnFacebook);
    btnLine = root.findViewById(R.id.btnLine);
    btnMessenger = root.findViewById(R.id.btnMessenger);
    btnLinkedIn = root.findViewById(R.id.btnLinkedIn);
    btnCopyLink = root.findViewById(R.id.btnCopyLink);
    btnMore = root.findViewById(R.id.btnMore);
  }

  public View getRoot() {
    return rootView;
  }

  public static BottomSheetShareBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching keeps the root's layout params; the parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.bottom_sheet_share, parent, false);
    if (attachToParent) parent.addView(root);
    return new BottomSheetShareBinding(root);
  }
}
