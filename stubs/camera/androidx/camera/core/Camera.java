/*
 * Stand-in for CameraX (androidx.camera), whose device cannot be had here: Robolectric gives the served CameraX no
 * frames. A plain stand-in with the members the app calls: its back camera sees a plain scene, and takePicture()
 * writes a real JPEG of it, with the EXIF orientation of a phone held upright.
 */
package androidx.camera.core;

/** A camera bound to a lifecycle: its flash unit and its torch. */
public final class Camera {
  private final CameraInfo info = new CameraInfo();
  /**
   * Torch state lives per Camera object here; in CameraX it lives per device.
   */
  private final CameraControl control = new CameraControl();

  public CameraInfo getCameraInfo() {
    return info;
  }

  public CameraControl getCameraControl() {
    return control;
  }
}
