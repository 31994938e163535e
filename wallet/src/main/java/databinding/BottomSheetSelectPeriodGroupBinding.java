/*
 * Holds the ListView that is both the root and the only view of its layout, so listView and
 * getRoot return the same object; bind throws ClassCastException for any other view.
 */
package databinding;

import android.view.View;
import android.widget.ListView;

/** View binding of layout/bottom_sheet_select_period_group.xml. */
public final class BottomSheetSelectPeriodGroupBinding {
  private final ListView rootView;
  public final ListView listView;

  private BottomSheetSelectPeriodGroupBinding(ListView rootView) {
    this.rootView = rootView;
    listView = rootView;
  }

  public ListView getRoot() {
    return rootView;
  }

  public static BottomSheetSelectPeriodGroupBinding bind(View rootView) {
    return new BottomSheetSelectPeriodGroupBinding((ListView) rootView);
  }
}
