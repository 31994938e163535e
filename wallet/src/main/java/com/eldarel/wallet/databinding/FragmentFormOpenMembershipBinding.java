/*
 * Binds a form layout holding a submit button, a RecyclerView and a terms text. inflate builds the
 * root from the layout and passes it to bind, which only finds the views.
 */
package com.eldarel.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.eldarel.wallet.R;

/** View binding of layout/fragment_form_open_membership.xml. */
public final class FragmentFormOpenMembershipBinding {
  private final View rootView;
  public final Button btSubmit;
  public final RecyclerView recyclerView;
  public final TextView tvTermsAndPrivacy;

  private FragmentFormOpenMembershipBinding(View rootView) {
    this.rootView = rootView;
    btSubmit = rootView.findViewById(R.id.btSubmit);
    recyclerView = rootView.findViewById(R.id.recyclerView);
    tvTermsAndPrivacy = rootView.findViewById(R.id.tvTermsAndPrivacy);
  }

  public View getRoot() {
    return rootView;
  }

  public static FragmentFormOpenMembershipBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // attachToParent acts through addView after inflation. The parent serves for layout params
    // either way and must be non-null when attaching.
    View root = inflater.inflate(R.layout.fragment_form_open_membership, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static FragmentFormOpenMembershipBinding bind(View rootView) {
    return new FragmentFormOpenMembershipBinding(rootView);
  }
}
