/*
 * Wraps an inflated pre-registration layout and finds a register button, a RecyclerView and two
 * text views once, so callers use fields and not id lookups. The caller inflates the root, since
 * only bind exists.
 */
package com.eldarel.wallet.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.eldarel.wallet.R;

/** View binding of layout/fragment_pre_registration_form.xml. */
public final class FragmentPreRegistrationFormBinding {
  private final View rootView;
  public final Button bRegister;
  public final RecyclerView recyclerView;
  public final TextView tvRequiredLabel;
  public final TextView tvTermsAndPrivacy;

  /**
   * findViewById leaves a field null when the layout lacks that id.
   */
  private FragmentPreRegistrationFormBinding(View rootView) {
    this.rootView = rootView;
    bRegister = rootView.findViewById(R.id.bRegister);
    recyclerView = rootView.findViewById(R.id.recyclerView);
    tvRequiredLabel = rootView.findViewById(R.id.tvRequiredLabel);
    tvTermsAndPrivacy = rootView.findViewById(R.id.tvTermsAndPrivacy);
  }

  public View getRoot() {
    return rootView;
  }

  public static FragmentPreRegistrationFormBinding bind(View rootView) {
    return new FragmentPreRegistrationFormBinding(rootView);
  }
}
