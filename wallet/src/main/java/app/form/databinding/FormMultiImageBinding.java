/*
 * Gives typed access to the multi-image form row: its title and info texts and the RecyclerView
 * that lists the images, each looked up once by id in the private constructor that bind calls.
 */
package app.form.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.eldarel.wallet.R;

/** View binding of layout/form_multi_image.xml. */
public final class FormMultiImageBinding {
  private final View rootView;
  public final TextView info;
  public final RecyclerView recyclerView;
  public final TextView title;

  private FormMultiImageBinding(View rootView) {
    this.rootView = rootView;
    info = rootView.findViewById(R.id.info);
    recyclerView = rootView.findViewById(R.id.recyclerView);
    title = rootView.findViewById(R.id.title);
  }

  public View getRoot() {
    return rootView;
  }

  public static FormMultiImageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.form_multi_image, parent, false);
    // With attachToParent the root is appended at the end of parent; otherwise the caller places
    // it.
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static FormMultiImageBinding bind(View rootView) {
    return new FormMultiImageBinding(rootView);
  }
}
