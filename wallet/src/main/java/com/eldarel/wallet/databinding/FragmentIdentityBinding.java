/*
 * Wraps an inflated layout root and finds six views by id, four typed as View and two as
 * ImageView, so callers use the fields and not id lookups.
 */
package com.eldarel.wallet.databinding;

import android.view.View;
import android.widget.ImageView;
import com.eldarel.wallet.R;

/** View binding of layout/fragment_identity.xml: b back, c chat, d capture, e logout, f the card's frame, g the person. */
public final class FragmentIdentityBinding {
  private final View rootView;
  public final View b;
  public final View c;
  public final View d;
  public final View e;
  public final ImageView f;
  public final ImageView g;

  /**
   * An id missing from the layout leaves its field null; nothing here checks for that.
   */
  private FragmentIdentityBinding(View rootView) {
    this.rootView = rootView;
    b = rootView.findViewById(R.id.b);
    c = rootView.findViewById(R.id.c);
    d = rootView.findViewById(R.id.d);
    e = rootView.findViewById(R.id.e);
    f = rootView.findViewById(R.id.f);
    g = rootView.findViewById(R.id.g);
  }

  public View getRoot() {
    return rootView;
  }

  public static FragmentIdentityBinding bind(View rootView) {
    return new FragmentIdentityBinding(rootView);
  }
}
