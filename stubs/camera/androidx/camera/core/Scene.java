/*
 * Stand-in for CameraX (androidx.camera), whose device cannot be had here: Robolectric gives the served CameraX no
 * frames. A plain stand-in with the members the app calls: its back camera sees a plain scene, and takePicture()
 * writes a real JPEG of it, with the EXIF orientation of a phone held upright.
 */
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Color;

/** What the back camera sees, as its sensor lies: 640 x 480, a grey wall. */
final class Scene {
  static final int WIDTH = 640;
  static final int HEIGHT = 480;

  private Scene() {
  }

  static Bitmap frame() {
    Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
    frame.eraseColor(Color.GRAY);
    return frame;
  }
}
