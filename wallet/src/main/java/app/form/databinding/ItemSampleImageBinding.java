/*
 * Binds the sample-image list item to its FileInputView, image, looked up once by id when bind
 * wraps the root.
 */
package app.form.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.eldarel.wallet.R;
import com.eldarel.wallet.common.widget.FileInputView;

/** View binding of layout/item_sample_image.xml. */
public final class ItemSampleImageBinding {
  private final View rootView;
  public final FileInputView image;

  private ItemSampleImageBinding(View rootView) {
    this.rootView = rootView;
    image = rootView.findViewById(R.id.image);
  }

  public View getRoot() {
    return rootView;
  }

  public static ItemSampleImageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_sample_image, parent, false);
    // Inflated against the parent for layout parameters but attached only on request, which then
    // requires a non-null parent.
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static ItemSampleImageBinding bind(View rootView) {
    return new ItemSampleImageBinding(rootView);
  }
}
