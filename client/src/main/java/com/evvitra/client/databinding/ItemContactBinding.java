/*
 * Binds one contact item: inflation gives the root, and the constructor looks up its banner image
 * and its call, website and WhatsApp buttons by id. Only the three-argument inflate exists, so
 * callers always state the parent and whether to attach.
 */
package com.evvitra.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.evvitra.client.R;

/** View binding of layout/item_contact.xml. */
public final class ItemContactBinding {
  private final View rootView;
  public final Button btCall;
  public final Button btWebsite;
  public final Button btWhatsApp;
  public final ImageView ivBanner;

  private ItemContactBinding(View rootView) {
    this.rootView = rootView;
    btCall = rootView.findViewById(R.id.btCall);
    btWebsite = rootView.findViewById(R.id.btWebsite);
    btWhatsApp = rootView.findViewById(R.id.btWhatsApp);
    ivBanner = rootView.findViewById(R.id.ivBanner);
  }

  public View getRoot() {
    return rootView;
  }

  public static ItemContactBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The parent's layout params apply to the root even when it is not attached.
    View root = inflater.inflate(R.layout.item_contact, parent, false);
    if (attachToParent) parent.addView(root);
    return new ItemContactBinding(root);
  }
}
