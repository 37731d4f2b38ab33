/*
 * Stand-in for the Google Play billing helper classes (com.android.iab, not served by any
 * registry): the receiver LBGoogleIabUtils registers; each broadcast it gets calls the listener's
 * receivedBroadcast().
 */
package com.android.iab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener listener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null)
            listener.receivedBroadcast();
    }
}
