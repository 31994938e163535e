/*
 * Wraps an inflated camera layout and finds its close, flash, take-picture and continue buttons,
 * an image view and a camera PreviewView, so callers use fields and not id lookups.
 */
package com.eldarel.wallet.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import androidx.camera.view.PreviewView;
import com.eldarel.wallet.R;

/** View binding of layout/fragment_take_picture.xml. */
public final class FragmentTakePictureBinding {
  private final View rootView;
  public final ImageButton bClose;
  public final Button bContinue;
  public final ImageButton bFlash;
  public final Button bTakePicture;
  public final ImageView ivPreview;
  public final PreviewView previewView;

  /**
   * An id the layout lacks leaves its field null, and bind does not check that rootView came from
   * this layout.
   */
  private FragmentTakePictureBinding(View rootView) {
    this.rootView = rootView;
    bClose = rootView.findViewById(R.id.bClose);
    bContinue = rootView.findViewById(R.id.bContinue);
    bFlash = rootView.findViewById(R.id.bFlash);
    bTakePicture = rootView.findViewById(R.id.bTakePicture);
    ivPreview = rootView.findViewById(R.id.ivPreview);
    previewView = rootView.findViewById(R.id.previewView);
  }

  public View getRoot() {
    return rootView;
  }

  public static FragmentTakePictureBinding bind(View rootView) {
    return new FragmentTakePictureBinding(rootView);
  }
}
