/*
 * Turns connectivity broadcasts into a single NetworkInfo.State and passes it to the handler given
 * at construction.
 */
package com.bridato.syncdrive.android.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatusReceiver extends BroadcastReceiver {

    private final NetworkStatusReceiver$NetworkStatusHandler handler;

    public NetworkStatusReceiver(final NetworkStatusReceiver$NetworkStatusHandler networkStatusListener) {
        super();
        handler = networkStatusListener;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Defaults to DISCONNECTED because getActiveNetworkInfo returns null when no network is
        // active.
        NetworkInfo.State networkState = NetworkInfo.State.DISCONNECTED;
        final NetworkInfo connectivityInfo = connectivityManager.getActiveNetworkInfo();
        if (connectivityInfo != null) {
            networkState = connectivityInfo.getState();
            connectivityInfo.getType();

        }
        // The handler is called on every broadcast, even when the state matches the last one
        // reported.
        handler.onNetworkStatusChanged(networkState);
    }
}
