/*
 * Turns connectivity broadcasts into CONNECTED and DISCONNECTED notifications. On each
 * connectivity action it finds the current network, using the active network on API 14 and later
 * and the intent extra before that. It falls back to the active network if the result is missing
 * or not connected. CONNECTED, with the network type, is sent only when the type differs from the
 * last one seen. DISCONNECTED is sent on every broadcast that finds no connected network.
 */
package com.minonia.cloudsdk.utils.listeners;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class ConnectivityState extends AbstractStateReceiver {

    /**
     * -1 means no connected network, which makes the first connection always notify.
     */
    private int lastType = -1;
    private ConnectivityManager connectivityManager;

    @Override
    public void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            NetworkInfo info;
            if (connectivityManager == null) {
                // Obtained lazily from the context of the first broadcast and reused afterwards.
                connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                info = null;
                try {
                    info = connectivityManager.getActiveNetworkInfo();
                } catch (Exception e) {
                }
            } else {
                info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            }

            // fall back to the active network when the reported one is not connected
            if (info == null || !info.isConnected()) {
                try {
                    info = connectivityManager.getActiveNetworkInfo();
                } catch (Exception e) {
                }
            }

            if (info != null && info.isConnected()) {
                int type = info.getType();
                // Example: a Wi-Fi broadcast followed by another Wi-Fi broadcast notifies once,
                // while a switch to mobile notifies again.
                if (lastType != type) {
                    lastType = type;
                    notifyStateChanged(Command.CONNECTED, type);
                }
            } else {
                // Resetting here makes a later reconnection to the same network type notify again.
                lastType = -1;
                notifyStateChanged(Command.DISCONNECTED, null);
            }
        }
    }

    @Override
    protected final void handleState(StateListener listener, Object what, Object arg) {
        switch ((Command) what) {
            case CONNECTED:
                // Only CONNECTED carries an argument; DISCONNECTED passes null.
                if (arg != null)
                    ((Integer) arg).intValue();
                break;
        }
    }

    public interface Listener extends StateListener {
    }

    public enum Command {
        CONNECTED,
        DISCONNECTED
    }
}
