/*
 * Stand-in for CameraX (androidx.camera), whose device cannot be had here: Robolectric gives the served CameraX no
 * frames. A plain stand-in with the members the app calls: its back camera sees a plain scene, and takePicture()
 * writes a real JPEG of it, with the EXIF orientation of a phone held upright.
 */
package androidx.camera.core;

/** The camera's live picture, shown by the surface provider given. */
public final class Preview extends UseCase {
  /**
   * CameraX's provider answers a SurfaceRequest with a Surface; this one is handed finished
   * bitmaps, with null when unbound.
   */
  public interface SurfaceProvider {
    /** The camera shows this frame; null when it stops. */
    void show(android.graphics.Bitmap frame);
  }

  private SurfaceProvider provider;

  private Preview(int rotation) {
    super(rotation);
  }

  public void setSurfaceProvider(SurfaceProvider provider) {
    this.provider = provider;
  }

  void show(android.graphics.Bitmap frame) {
    if (provider != null) provider.show(frame);
  }

  public static final class Builder {
    private int rotation;

    public Builder setTargetAspectRatio(int ratio) {
      return this;
    }

    public Builder setTargetRotation(int rotation) {
      this.rotation = rotation;
      return this;
    }

    public Preview build() {
      return new Preview(rotation);
    }
  }
}
