/*
 * Holds typed references to the twelve views of the file_input layout, looked up by id once in the
 * constructor so that later calls reuse them; a missing id leaves its field null. inflate creates
 * the layout and hands it to bind, and bind wraps a view that is already inflated, such as an
 * included layout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.eldarel.wallet.R;
import com.google.android.material.card.MaterialCardView;

/** View binding of layout/file_input.xml. */
public final class FileInputBinding {
  private final View rootView;
  public final View clChangeImage;
  public final View clearButton;
  public final TextView clearButtonText;
  public final View gUpload;
  public final TextView helpText;
  public final ImageView imageIcon;
  /**
   * Typed as MaterialCardView, so its card styling can be set without a cast.
   */
  public final MaterialCardView ivCardWrapper;
  public final ImageView ivImage;
  public final ImageView ivPreview;
  public final TextView lbImage;
  public final TextView lbInfo;
  public final View uploadContainer;

  private FileInputBinding(View rootView) {
    this.rootView = rootView;
    clChangeImage = rootView.findViewById(R.id.clChangeImage);
    clearButton = rootView.findViewById(R.id.clearButton);
    clearButtonText = rootView.findViewById(R.id.clearButtonText);
    gUpload = rootView.findViewById(R.id.gUpload);
    helpText = rootView.findViewById(R.id.helpText);
    imageIcon = rootView.findViewById(R.id.imageIcon);
    ivCardWrapper = rootView.findViewById(R.id.ivCardWrapper);
    ivImage = rootView.findViewById(R.id.ivImage);
    ivPreview = rootView.findViewById(R.id.ivPreview);
    lbImage = rootView.findViewById(R.id.lbImage);
    lbInfo = rootView.findViewById(R.id.lbInfo);
    uploadContainer = rootView.findViewById(R.id.uploadContainer);
  }

  public View getRoot() {
    return rootView;
  }

  public static FileInputBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, and attachToParent false delays adding; addView then
    // attaches the root, which needs a non-null parent.
    View root = inflater.inflate(R.layout.file_input, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static FileInputBinding bind(View rootView) {
    return new FileInputBinding(rootView);
  }
}
