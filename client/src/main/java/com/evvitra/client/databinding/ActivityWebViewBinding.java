/*
 * Inflates the web-view screen's layout and keeps its app bar, done button and WebView in fields,
 * each found once by id in the constructor that both inflate overloads end in.
 */
package com.evvitra.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.evvitra.client.R;
import com.google.android.material.appbar.AppBarLayout;

/** View binding of layout/activity_web_view.xml. */
public final class ActivityWebViewBinding {
  private final View rootView;
  public final AppBarLayout appbar;
  public final Button bDone;
  public final WebView webView;

  private ActivityWebViewBinding(View rootView) {
    this.rootView = rootView;
    appbar = rootView.findViewById(R.id.appbar);
    bDone = rootView.findViewById(R.id.bDone);
    webView = rootView.findViewById(R.id.webView);
  }

  public View getRoot() {
    return rootView;
  }

  public static ActivityWebViewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityWebViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation; attaching is left to the next line
    // and happens only on request, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_web_view, parent, false);
    if (attachToParent) parent.addView(root);
    return new ActivityWebViewBinding(root);
  }
}
