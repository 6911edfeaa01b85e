package com.bridato.syncdrive.android.model.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Supports listeners for Wi-Fi connectivity state via connectivity and radio state changes.
 */
@Singleton
public class WifiConnectionStateListener {

    /** Handler receiver of Wi-Fi radio state changes. */
    final Handler wifiStateHandler;

    /** Handler receiver of connectivity state changes. */
    final Handler stateHandler;

    /** All handler receiving connectivity state changes. */
    final List<Handler> stateHandlers = new ArrayList<Handler>();

    /** Latest state of the mobile data connectivity. */
    String mobileState;

    /** Latest state of the wifi connectivity. */
    String wifiState;

    /** Latest state of the wifi radio. */
    int wifiStateCode;

    /** All handler receiving wifi radio state changes. */
    final List<Handler> wifiStateHandlers = new ArrayList<Handler>();

    private final Log log;

    /**
     * Creates a new {@link com.bridato.syncdrive.android.model.application.WifiConnectionStateListener}.
     * <p>
     * Note that littles sense to instantiate this class directly as it is an injected singleton.
     */
    @Inject
    public WifiConnectionStateListener(Log log) {

        this.log = log;

        // Both single handlers are final and null, so the receivers skip them and only handlers in
        // the lists get messages.
        stateHandler = null;

        mobileState = null;
        // Null initial states never equal a received state, so the first broadcast of each kind is
        // always forwarded.
        wifiState = null;

        wifiStateHandler = null;
        // -1 is not a WifiManager state code, so the first radio reading is always forwarded.
        wifiStateCode = -1;

        // Each receiver holds this listener and reads and writes its package-visible state fields.
        wifiReceiver = new WifiConnectionStateListener$1(this);

        mobileReceiver = new WifiConnectionStateListener$2(this);

        wifiStateReceiver = new WifiConnectionStateListener$3(this);
    }

    /**
     * Retrieves the state of the Wi-Fi radio.
     *
     * @param context the (activity) context
     * @return the Wi-Fi state code
     */
    static public int getWifiState(final Context context) {
        // Throws SecurityException without the Wi-Fi state permission; the radio receiver catches
        // it.
        return ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).getWifiState();
    }

    /**
     * Adds a new handler receiving status-change notifications.
     *
     * @param handler message handler, messages will send through Android's Message passing mechanism with
     *        <i>what</i> 1 for Wi-Fi and 0 for mobile data connectivity changes; the <i>object</i> parameter will
     *        contain the connectivity state as states defined in {@link android.net.NetworkInfo.State}
     *
     * @return if added successfully; false if the handler is null
     */
    public final boolean addHandler(final Handler handler) {
        // Duplicates are kept, so a handler added twice receives every message twice.
        return handler != null && stateHandlers.add(handler);
    }

    /**
     * Removes a message handler previously registered through {@link #addHandler(android.os.Handler)}.
     *
     * @param handler the previously registered message handler
     *
     * @return if successfully removed. Might return false if the provided handler was not registered or if handler is null
     */
    public final boolean removeHandler(final Handler handler) {
        // ArrayList.remove drops one registration only, so a handler added twice stays registered
        // once.
        return handler != null && stateHandlers.remove(handler);
    }

    /** The Wi-Fi connectivity receiver. */
    private final BroadcastReceiver wifiReceiver;

    /** The mobile data connectivity receiver. */
    private final BroadcastReceiver mobileReceiver;

    /** Radio Wi-Fi state receiver. */
    private final BroadcastReceiver wifiStateReceiver;

    /**
     * An getter for the Wi-Fi connectivity receiver.
     *
     * @return the wifiReceiver
     */
    public final BroadcastReceiver getWifiReceiver() {
        return wifiReceiver;
    }

    /**
     * An getter for the mobile data connectivity receiver.
     *
     * @return the mobileReceiver
     */
    public final BroadcastReceiver getMobileReceiver() {
        return mobileReceiver;
    }

    /**
     * An getter for the Wi-Fi radio receiver.
     *
     * @return the wifiStateReceiver
     */
    public final BroadcastReceiver getWifiStateReceiver() {
        return wifiStateReceiver;
    }
}
