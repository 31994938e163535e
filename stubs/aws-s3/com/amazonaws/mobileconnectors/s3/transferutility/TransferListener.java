/* Part of the S3 transfer utility stand-in (TransferUtility.java): told on the main thread how a transfer ends. */
package com.amazonaws.mobileconnectors.s3.transferutility;

/**
 * Unlike the AWS interface, this one lacks onProgressChanged.
 */
public interface TransferListener {
  void onStateChanged(int id, TransferState state);

  void onError(int id, Exception ex);
}
