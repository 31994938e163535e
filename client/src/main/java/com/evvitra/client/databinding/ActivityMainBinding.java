/*
 * Inflates the main screen's layout and looks up its pager, tab indicator, countdown texts and
 * games button once, so callers reach them through fields instead of repeated lookups. Either
 * inflate overload builds the root first, and the constructor then finds each child by id.
 */
package com.evvitra.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.evvitra.client.R;
import com.google.android.material.tabs.TabLayout;

/** View binding of layout/activity_main.xml. */
public final class ActivityMainBinding {
  private final View rootView;
  public final Button bOpenGames;
  public final TabLayout tabIndicator;
  public final TextView tvDay;
  public final TextView tvHour;
  public final TextView tvMinute;
  public final ViewPager2 viewPager;

  private ActivityMainBinding(View rootView) {
    this.rootView = rootView;
    bOpenGames = rootView.findViewById(R.id.bOpenGames);
    tabIndicator = rootView.findViewById(R.id.tabIndicator);
    tvDay = rootView.findViewById(R.id.tvDay);
    tvHour = rootView.findViewById(R.id.tvHour);
    tvMinute = rootView.findViewById(R.id.tvMinute);
    viewPager = rootView.findViewById(R.id.viewPager);
  }

  public View getRoot() {
    return rootView;
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params from it; the view is added on the
    // next line and only when asked, since with a null parent a true flag would fail at addView.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) parent.addView(root);
    return new ActivityMainBinding(root);
  }
}
