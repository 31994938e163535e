/*
 * Stand-in for CameraX (androidx.camera), whose device cannot be had here: Robolectric gives the served CameraX no
 * frames. A plain stand-in with the members the app calls: its back camera sees a plain scene, and takePicture()
 * writes a real JPEG of it, with the EXIF orientation of a phone held upright.
 */
package androidx.camera.core;

public final class CameraControl {
  private boolean torch;

  /**
   * This returns nothing; CameraX's enableTorch returns a ListenableFuture.
   */
  public void enableTorch(boolean torch) {
    this.torch = torch;
  }

  /** Whether the torch is on (the stand-in's own, for a test's look). */
  public boolean isTorchOn() {
    return torch;
  }
}
