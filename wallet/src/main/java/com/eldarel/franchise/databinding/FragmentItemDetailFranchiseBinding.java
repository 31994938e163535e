/*
 * Gives typed access to the views of the franchise item-detail layout, looking each one up by id
 * once, when bind is called. It inflates nothing: the caller passes in the root of an already
 * inflated layout. The fields then refer to that view tree for as long as it lives.
 */
package com.eldarel.franchise.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.viewpager2.widget.ViewPager2;
import com.eldarel.franchise.R;
import com.google.android.material.tabs.TabLayout;

/** View binding of layout/fragment_item_detail_franchise.xml. */
public final class FragmentItemDetailFranchiseBinding {
  private final View rootView;
  public final TabLayout indicator;
  public final ViewPager2 viewPager;
  public final TextView title, tvOriginalPrice, tvSalePrice, tvReward, tvDiscount, tvDescriptionLabel, tvStock, tvTnc;
  public final View lytReward, lytDiscount, gDescription, gOnline, gOffline, gTnc, btnBack, btnShare, btnWhatsApp;
  public final WebView wvDescription;

  /**
   * findViewById returns null for an id the layout lacks, so a missing view shows up here as a
   * null field, not as an error.
   */
  private FragmentItemDetailFranchiseBinding(View root) {
    rootView = root;
    indicator = root.findViewById(R.id.indicator);
    viewPager = root.findViewById(R.id.viewPager);
    title = root.findViewById(R.id.title);
    tvOriginalPrice = root.findViewById(R.id.tvOriginalPrice);
    tvSalePrice = root.findViewById(R.id.tvSalePrice);
    tvReward = root.findViewById(R.id.tvReward);
    tvDiscount = root.findViewById(R.id.tvDiscount);
    tvDescriptionLabel = root.findViewById(R.id.tvDescriptionLabel);
    tvStock = root.findViewById(R.id.tvStock);
    tvTnc = root.findViewById(R.id.tvTnc);
    lytReward = root.findViewById(R.id.lytReward);
    lytDiscount = root.findViewById(R.id.lytDiscount);
    gDescription = root.findViewById(R.id.gDescription);
    gOnline = root.findViewById(R.id.gOnline);
    gOffline = root.findViewById(R.id.gOffline);
    gTnc = root.findViewById(R.id.gTnc);
    btnBack = root.findViewById(R.id.btnBack);
    btnShare = root.findViewById(R.id.btnShare);
    btnWhatsApp = root.findViewById(R.id.btnWhatsApp);
    wvDescription = root.findViewById(R.id.wvDescription);
  }

  public View getRoot() {
    return rootView;
  }

  /**
   * Every call makes a new binding with fresh lookups; nothing is cached per view.
   */
  public static FragmentItemDetailFranchiseBinding bind(View root) {
    return new FragmentItemDetailFranchiseBinding(root);
  }
}
