/*
 * Decides whether message backup may use the current network, by reading the active network from
 * the connectivity service on each call.
 */
package com.bridato.syncdrive.android.model.util.sync.mm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import javax.inject.Inject;

/** A connected network is allowed, except a mobile one while roaming. */
public class NetworkImpl implements Network {

    private final Context context;

    @Inject
    public NetworkImpl(Context context) {
        this.context = context;
    }

    @Override
    public boolean isAllowed() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network or a network that is not connected all give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        // Wi-Fi is allowed even when it reports roaming; any other type is allowed only while not
        // roaming.
        return info.getType() == ConnectivityManager.TYPE_WIFI || !info.isRoaming();
    }
}
