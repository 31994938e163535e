/*
 * Part of the S3 transfer utility stand-in (TransferUtility.java), which no registry serves: the network-loss
 * handler. The stand-in's transfers need no network, so there is nothing to pause and resume. It keeps the one
 * instance the app asks for.
 */
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

public final class TransferNetworkLossHandler {
    private static TransferNetworkLossHandler instance;

    private TransferNetworkLossHandler() {
    }

    public static synchronized TransferNetworkLossHandler getInstance(Context context) {
        // Ignores the context; AWS's handler is a BroadcastReceiver that pauses transfers when the
        // network drops.
        if (instance == null) instance = new TransferNetworkLossHandler();
        return instance;
    }
}
