/*
 * Stand-in for the AWS SDK's S3 transfer utility (com.amazonaws:aws-android-sdk-s3), which no registry serves and
 * whose storage cannot be had here. Its bucket is a folder of the app's files: upload() copies the file there on a
 * background thread, and getUrl() answers the file: URL that the kept object loads from.
 */
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;
import android.net.Uri;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class TransferUtility {
  private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
  private static final AtomicInteger IDS = new AtomicInteger();
  private final File bucket;

  private TransferUtility(Context context, String bucket) {
    this.bucket = new File(new File(context.getFilesDir(), "s3"), bucket);
  }

  public static Builder builder() {
    return new Builder();
  }

  /** Puts a copy of the file into the bucket under the key. */
  public TransferObserver upload(String key, File file) {
    TransferObserver observer = new TransferObserver(IDS.incrementAndGet());
    File target = new File(bucket, key);
    // The file is copied into a folder under the app's files, on one thread that all uploads
    // share, where the SDK's upload sends it to the S3 bucket.
    WORKER.execute(() -> {
      try {
        target.getParentFile().mkdirs();
        Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        observer.end(TransferState.COMPLETED, null);
      } catch (IOException | RuntimeException e) {
        observer.end(TransferState.FAILED, e);
      }
    });
    return observer;
  }

  /** Where the object under the key loads from. */
  public String getUrl(String key) {
    return Uri.fromFile(new File(bucket, key)).toString();
  }

  public static final class Builder {
    private Context context;
    private String bucket;

    public Builder context(Context context) {
      this.context = context.getApplicationContext();
      return this;
    }

    public Builder defaultBucket(String bucket) {
      this.bucket = bucket;
      return this;
    }

    public TransferUtility build() {
      return new TransferUtility(context, bucket);
    }
  }
}
