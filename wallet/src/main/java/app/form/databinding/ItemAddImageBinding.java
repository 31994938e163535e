/*
 * Wraps the add-image list item, exposing its button as a plain View, so any view type with that
 * id works as the tap target.
 */
package app.form.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.eldarel.wallet.R;

/** View binding of layout/item_add_image.xml. */
public final class ItemAddImageBinding {
  private final View rootView;
  public final View button;

  private ItemAddImageBinding(View rootView) {
    this.rootView = rootView;
    button = rootView.findViewById(R.id.button);
  }

  public View getRoot() {
    return rootView;
  }

  public static ItemAddImageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_add_image, parent, false);
    // Attached only on request; list items are normally left unattached for the RecyclerView to
    // add.
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static ItemAddImageBinding bind(View rootView) {
    return new ItemAddImageBinding(rootView);
  }
}
