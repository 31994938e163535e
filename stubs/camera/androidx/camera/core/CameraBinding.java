/*
 * Stand-in for CameraX (androidx.camera), whose device cannot be had here: Robolectric gives the served CameraX no
 * frames. A plain stand-in with the members the app calls: its back camera sees a plain scene, and takePicture()
 * writes a real JPEG of it, with the EXIF orientation of a phone held upright.
 */
package androidx.camera.core;

/** Binds and unbinds use cases (for ProcessCameraProvider): a bound preview shows the scene. */
public final class CameraBinding {
  private CameraBinding() {
  }

  public static void bind(UseCase useCase, boolean bound) {
    if (useCase instanceof ImageCapture) ((ImageCapture) useCase).bound = bound;
    if (useCase instanceof Preview) ((Preview) useCase).show(bound ? Scene.frame() : null);
  }
}
