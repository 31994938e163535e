/* Part of the S3 transfer utility stand-in (TransferUtility.java): how a transfer ended. */
package com.amazonaws.mobileconnectors.s3.transferutility;

/**
 * Two values only; the SDK's enum also has IN_PROGRESS, WAITING, CANCELED and more.
 */
public enum TransferState {
  COMPLETED,
  FAILED
}
