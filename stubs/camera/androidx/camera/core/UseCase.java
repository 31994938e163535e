/*
 * Stand-in for CameraX (androidx.camera), whose device cannot be had here: Robolectric gives the served CameraX no
 * frames. A plain stand-in with the members the app calls: its back camera sees a plain scene, and takePicture()
 * writes a real JPEG of it, with the EXIF orientation of a phone held upright.
 */
package androidx.camera.core;

/** A use of the camera: its target rotation (Surface.ROTATION_*). */
public abstract class UseCase {
  final int rotation;

  UseCase(int rotation) {
    this.rotation = rotation;
  }
}
