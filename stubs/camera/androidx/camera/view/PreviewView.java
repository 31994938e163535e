/*
 * Stand-in for CameraX (androidx.camera), whose device cannot be had here: Robolectric gives the served CameraX no
 * frames. A plain stand-in with the members the app calls: its back camera sees a plain scene, and takePicture()
 * writes a real JPEG of it, with the EXIF orientation of a phone held upright.
 */
package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.camera.core.Preview;

/** Shows what a bound preview sees. */
public class PreviewView extends FrameLayout {
  private final ImageView image;
  private Bitmap frame;

  public PreviewView(Context context, AttributeSet attrs) {
    super(context, attrs);
    image = new ImageView(context);
    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
    addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  public Preview.SurfaceProvider getSurfaceProvider() {
    return shown -> post(() -> {
      frame = shown;
      image.setImageBitmap(shown);
    });
  }

  /** The frame shown last; null while no preview runs. */
  public Bitmap getBitmap() {
    return frame;
  }
}
