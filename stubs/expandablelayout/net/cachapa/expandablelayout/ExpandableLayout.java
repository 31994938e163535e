/*
 * Stand-in for net.cachapa:expandablelayout, which no registry serves: a FrameLayout that shows or hides its
 * content at once, without the animation. Only the members the app calls.
 */
package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {
  public ExpandableLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The layout starts collapsed whatever the XML says; the library honours el_expanded.
    setVisibility(GONE);
  }

  public boolean isExpanded() {
    return getVisibility() == VISIBLE;
  }

  public void setExpanded(boolean expanded) {
    setVisibility(expanded ? VISIBLE : GONE);
  }

  public void toggle() {
    setExpanded(!isExpanded());
  }
}
