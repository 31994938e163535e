/*
 * Finds a row's end icon, start icon and title in the navigation_text_view layout. inflate creates
 * the row from that layout, and bind wraps a row that already exists.
 */
package com.eldarel.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.eldarel.wallet.R;

/** View binding of layout/navigation_text_view.xml. */
public final class NavigationTextViewBinding {
  private final View rootView;
  public final ImageView icon;
  public final ImageView ivIconStart;
  public final TextView title;

  private NavigationTextViewBinding(View rootView) {
    this.rootView = rootView;
    icon = rootView.findViewById(R.id.icon);
    ivIconStart = rootView.findViewById(R.id.ivIconStart);
    title = rootView.findViewById(R.id.title);
  }

  public View getRoot() {
    return rootView;
  }

  public static NavigationTextViewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The row is inflated against the parent for its layout params but is attached only through
   * addView when attachToParent is true, which then needs a non-null parent.
   */
  public static NavigationTextViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.navigation_text_view, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static NavigationTextViewBinding bind(View rootView) {
    return new NavigationTextViewBinding(rootView);
  }
}
