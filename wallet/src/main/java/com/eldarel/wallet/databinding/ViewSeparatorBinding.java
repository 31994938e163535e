/*
 * Holds only the root of a separator layout, with no child views looked up. bind wraps an existing
 * root, and inflate creates one first.
 */
package com.eldarel.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.eldarel.wallet.R;

/** View binding of layout/view_separator.xml. */
public final class ViewSeparatorBinding {
  private final View rootView;

  private ViewSeparatorBinding(View rootView) {
    this.rootView = rootView;
  }

  public View getRoot() {
    return rootView;
  }

  public static ViewSeparatorBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ViewSeparatorBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_separator, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  /**
   * rootView is not checked; passing null gives a binding whose getRoot returns null.
   */
  public static ViewSeparatorBinding bind(View rootView) {
    return new ViewSeparatorBinding(rootView);
  }
}
