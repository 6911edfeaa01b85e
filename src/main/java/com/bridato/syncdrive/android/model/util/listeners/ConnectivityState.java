/*
 * Follows the device's connected network type and reports changes to ConnectivityState$Listener
 * objects. startListening seeds networkType from the active network and registers for connectivity
 * broadcasts. onReceive compares each broadcast with the stored type and posts CONNECTED with the
 * new type, or DISCONNECTED. notifyListener replays the stored value to newly registered
 * listeners.
 */
package com.bridato.syncdrive.android.model.util.listeners;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ConnectivityState extends AbstractStateReceiver {
    private static String TAG = "ConnectivityState";
    /**
     * -1 means no connected network; otherwise a ConnectivityManager TYPE_ value.
     */
    private int networkType = -1;
    private String extraInfo;

    private final Context context;
    private final ConnectivityManager connectivityManager;

    @Inject
    public ConnectivityState(Context applicationContext, Log log, ConnectivityManager connectivityManager) {
        super(log);
        context = applicationContext;
        this.connectivityManager = connectivityManager;
    }

    public final void startListening() {
        NetworkInfo info = getActiveNetworkInfo();
        // Seeding before registration means the first broadcast for an unchanged network is not
        // reported as a change.
        if (info != null && info.isConnected()) {
            networkType = info.getType();
        }

        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static String LOST_METHOD_NAME = "setNetworkTypeLost";
    public static String RECOVERED_METHOD_NAME = "setNetworkTypeRecovered";

    public final void stopListening() {
        try {
            context.unregisterReceiver(this);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            NetworkInfo info = getNetworkInfo(intent);

            if (info != null && info.isConnected()) {
                int newNetworkType = info.getType();
                // Only a type change is reported. Moving between two Wi-Fi networks keeps
                // TYPE_WIFI and sends nothing, and extraInfo is refreshed only on such a change.
                if (networkType != newNetworkType) {
                    networkType = newNetworkType;
                    this.notifyListeners(Command.CONNECTED, newNetworkType);
                    extraInfo = info.getExtraInfo();
                }
            } else {
                // Sent on every disconnected broadcast, even when the type was already -1.
                networkType = -1;
                this.notifyListeners(Command.DISCONNECTED, null);
            }
        }
    }

    @Override
    protected final void notifyListener(AbstractStateReceiver$StateListener listener) {
        // A negative type replays as loss, and any other type replays as the current type.
        if (networkType < 0) {
            ((ConnectivityState$Listener) listener).onNetworkLost();
        } else {
            ((ConnectivityState$Listener) listener).onNetworkTypeChanged(networkType);
        }
    }

    public final int getNetworkType() {
        return networkType;
    }

    @Override
    protected final void dispatchEvent(AbstractStateReceiver$StateListener listener, Object cmd, Object evt) {
        switch ((Command) cmd) {
            case CONNECTED:
                // For CONNECTED, a value that is not an Integer sends no callback.
                if (evt instanceof Integer) {
                    ((ConnectivityState$Listener) listener).onNetworkTypeChanged((Integer) evt);
                }
                break;
            case DISCONNECTED:
                ((ConnectivityState$Listener) listener).onNetworkLost();
                break;
            default:
                break;
        }
    }

    /**
     * Prefers the active network from ConnectivityManager and falls back to the NetworkInfo extra of the intent.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private NetworkInfo getNetworkInfo(Intent intent) {
        NetworkInfo info;
        // From API 14 the manager's active network wins. The intent extra is read only if that is
        // null, and a failure to read it leaves info null.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            info = getActiveNetworkInfo();
            if (info == null) {
                try {
                    info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                } catch (Exception ex) {
                }
            }
        } else {
            info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        }
        return info;
    }

    private NetworkInfo getActiveNetworkInfo() {
        NetworkInfo info = null;
        if (connectivityManager != null) {
            // From API 24 the active Network is resolved to its NetworkInfo, and API 14 to 23 use
            // getActiveNetworkInfo. Older releases and a null manager give null.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Network curActiveNetwork = connectivityManager.getActiveNetwork();
                if (curActiveNetwork != null) {
                    info = connectivityManager.getNetworkInfo(curActiveNetwork);
                }
            } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                    && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                info = connectivityManager.getActiveNetworkInfo();
            }
        }
        return info;
    }

    enum Command {
        CONNECTED,
        DISCONNECTED
    }
}
