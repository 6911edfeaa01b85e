package com.minonia.mct.sdk.net.wifi;

import android.content.Context;
import android.widget.Toast;

import com.minonia.util.Log;

/**
 * Joins an access point on its own when automatic connection is on, and tells the user by a
 * toast when toasts are on.
 */
public class AutoConnectionHandler {

    private final Context context;
    private final Log log;
    private boolean autoConnect;
    private boolean toasts;

    public AutoConnectionHandler(Context context, Log log) {
        this.context = context;
        this.log = log;
    }

    public void configure(boolean autoConnect, boolean toasts) {
        this.autoConnect = autoConnect;
        this.toasts = toasts;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    /** Connects to the access point if automatic connection is on; false otherwise or on failure. */
    public boolean connect(AccessPoint accessPoint) {
        if (!autoConnect) {
            return false;
        }
        boolean connected = accessPoint.connect();
        log.d("AutoConnectionHandler", "auto connection to " + accessPoint.getSsid() + ": " + connected);
        if (toasts) {
            Toast.makeText(context, accessPoint.getSsid(), Toast.LENGTH_SHORT).show();
        }
        return connected;
    }
}
