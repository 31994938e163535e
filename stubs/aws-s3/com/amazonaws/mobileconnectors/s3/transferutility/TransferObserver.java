/* Part of the S3 transfer utility stand-in (TransferUtility.java): one transfer, and who hears how it ends. */
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.os.Handler;
import android.os.Looper;

/**
 * The listener hears only the end; the SDK's observer also reports progress and the states in
 * between.
 */
public final class TransferObserver {
  private final int id;
  private final Handler main = new Handler(Looper.getMainLooper());
  private TransferListener listener;
  private TransferState state;
  private Exception error;

  TransferObserver(int id) {
    this.id = id;
  }

  public int getId() {
    return id;
  }

  /** The listener hears the end of the transfer, also when it ended before. */
  public synchronized void setTransferListener(TransferListener listener) {
    this.listener = listener;
    if (state != null) tell();
  }

  synchronized void end(TransferState state, Exception error) {
    this.state = state;
    this.error = error;
    if (listener != null) tell();
  }

  private void tell() {
    TransferListener listener = this.listener;
    TransferState state = this.state;
    Exception error = this.error;
    main.post(() -> {
      if (error != null) listener.onError(id, error);
      listener.onStateChanged(id, state);
    });
  }
}
