/*
 * Stand-in for the AWS S3 transfer utility's network-loss handler, which no registry serves here: the app's files
 * go to its own backend, so there are no S3 transfers to pause and resume. It keeps the one instance the app asks for.
 */
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

public final class TransferNetworkLossHandler {
    private static TransferNetworkLossHandler instance;

    private TransferNetworkLossHandler() {
    }

    public static synchronized TransferNetworkLossHandler getInstance(Context context) {
        if (instance == null) instance = new TransferNetworkLossHandler();
        return instance;
    }
}
