/*
 * Stand-in for CameraX (androidx.camera), whose device cannot be had here: Robolectric gives the served CameraX no
 * frames. A plain stand-in with the members the app calls: its back camera sees a plain scene, and takePicture()
 * writes a real JPEG of it, with the EXIF orientation of a phone held upright.
 */
package androidx.camera.core;

import android.graphics.Bitmap;
import android.net.Uri;
import androidx.exifinterface.media.ExifInterface;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

/** Takes pictures with the camera it is bound to. */
public final class ImageCapture extends UseCase {
  public static final int FLASH_MODE_AUTO = 0;
  public static final int FLASH_MODE_ON = 1;
  public static final int FLASH_MODE_OFF = 2;

  /** The back camera's sensor lies a quarter turn from the upright phone. */
  private static final int SENSOR_ORIENTATION = 90;

  boolean bound;

  private ImageCapture(int rotation) {
    super(rotation);
  }

  public interface OnImageSavedCallback {
    void onImageSaved(OutputFileResults output);

    void onError(ImageCaptureException exception);
  }

  public static final class OutputFileResults {
    private final Uri savedUri;

    OutputFileResults(Uri savedUri) {
      this.savedUri = savedUri;
    }

    public Uri getSavedUri() {
      return savedUri;
    }
  }

  public static final class OutputFileOptions {
    final File file;

    OutputFileOptions(File file) {
      this.file = file;
    }

    public static final class Builder {
      private final File file;

      public Builder(File file) {
        this.file = file;
      }

      public OutputFileOptions build() {
        return new OutputFileOptions(file);
      }
    }
  }

  /** Writes the scene the camera sees into the options' file as a JPEG, on the executor, then tells the callback. */
  public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
    executor.execute(() -> {
      if (!bound) {
        callback.onError(new ImageCaptureException("The camera is not bound", null));
        return;
      }
      try (FileOutputStream out = new FileOutputStream(options.file)) {
        Scene.frame().compress(Bitmap.CompressFormat.JPEG, 90, out);
      } catch (IOException e) {
        callback.onError(new ImageCaptureException("The picture cannot be saved", e));
        return;
      }
      try {
        ExifInterface exif = new ExifInterface(options.file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation((SENSOR_ORIENTATION - rotation * 90 + 360) % 360)));
        exif.saveAttributes();
      } catch (IOException e) {
        callback.onError(new ImageCaptureException("The picture cannot be saved", e));
        return;
      }
      callback.onImageSaved(new OutputFileResults(Uri.fromFile(options.file)));
    });
  }

  private static int exifOrientation(int degrees) {
    switch (degrees) {
      case 90:
        return ExifInterface.ORIENTATION_ROTATE_90;
      case 180:
        return ExifInterface.ORIENTATION_ROTATE_180;
      case 270:
        return ExifInterface.ORIENTATION_ROTATE_270;
      default:
        return ExifInterface.ORIENTATION_NORMAL;
    }
  }

  public static final class Builder {
    /**
     * This stays 0 (Surface.ROTATION_0) unless set; CameraX defaults it to the default display's
     * rotation.
     */
    private int rotation;

    /**
     * The mode is ignored here and no flash fires; CameraX uses it for the capture.
     */
    public Builder setFlashMode(int mode) {
      return this;
    }

    /**
     * The ratio is ignored here and the picture is always 640 x 480, whereas CameraX picks its
     * size by this ratio.
     */
    public Builder setTargetAspectRatio(int ratio) {
      return this;
    }

    public Builder setTargetRotation(int rotation) {
      this.rotation = rotation;
      return this;
    }

    public ImageCapture build() {
      return new ImageCapture(rotation);
    }
  }
}
