/*
 * Inflates one image item and keeps its ImageView, found once by id, beside the root; the only
 * inflate takes the parent so the item's layout params resolve against it.
 */
package com.evvitra.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvitra.client.R;

/** View binding of layout/item_image.xml. */
public final class ItemImageBinding {
  private final View rootView;
  public final ImageView ivMain;

  private ItemImageBinding(View rootView) {
    this.rootView = rootView;
    ivMain = rootView.findViewById(R.id.ivMain);
  }

  public View getRoot() {
    return rootView;
  }

  public static ItemImageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_image, parent, false);
    // Attach only on request; a true flag with a null parent fails at addView.
    if (attachToParent) parent.addView(root);
    return new ItemImageBinding(root);
  }
}
