/*
 * Stand-in for CameraX (androidx.camera), whose device cannot be had here: Robolectric gives the served CameraX no
 * frames. A plain stand-in with the members the app calls: its back camera sees a plain scene, and takePicture()
 * writes a real JPEG of it, with the EXIF orientation of a phone held upright.
 */
package androidx.camera.core;

public final class CameraSelector {
  public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();

  private CameraSelector() {
  }
}
