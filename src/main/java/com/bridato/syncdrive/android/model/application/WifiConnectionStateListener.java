package com.bridato.syncdrive.android.model.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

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
        wifiReceiver = new WifiReceiver(this);

        mobileReceiver = new MobileReceiver(this);

        wifiStateReceiver = new WifiStateReceiver(this);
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

    /** The Wi-Fi connectivity receiver. */
    static class WifiReceiver extends BroadcastReceiver {
        final WifiConnectionStateListener listener;

        WifiReceiver(final WifiConnectionStateListener listener) {
            super();
            this.listener = listener;
        }

        /** {@inheritDoc} */
        @Override
        public void onReceive(final Context context, final Intent intent) {

            final NetworkInfo info = (NetworkInfo) intent
                    .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // Only wifi network info passes; a broadcast without the extra is ignored.
            if (info == null
                    || !info.getTypeName().equalsIgnoreCase("wifi")) {
                return;
            }

            Object[] oj = { info.getState(), this.listener.wifiState };
            // Forwards only when the state name changes, compared case-insensitively.
            if (!info.getState().toString()
                    .equalsIgnoreCase(this.listener.wifiState)) {
                Object[] obj1 = { info.getState() };
                if (this.listener.stateHandler != null) {
                    sendStateMessage(this.listener.stateHandler, info.getState()
                            .toString());
                }

                for (final Handler it : this.listener.stateHandlers) {
                    sendStateMessage(it, info.getState().toString());
                }

                // Stored after sending, so a repeat of the same state is dropped.
                this.listener.wifiState = info.getState().toString();
            }
        }

        /** Sends a status change message to the message handler. */
        private static void sendStateMessage(final Handler messageHandle,
                final String state) {
            final Message message = Message.obtain();
            // what 1 marks Wi-Fi, and obj carries the NetworkInfo.State name as a String.
            message.what = 1;
            message.obj = state;
            message.setTarget(messageHandle);
            message.sendToTarget();
        }
    }

    /** The mobile data connectivity receiver. */
    static class MobileReceiver extends BroadcastReceiver {
        final WifiConnectionStateListener listener;

        MobileReceiver(final WifiConnectionStateListener listener) {
            super();
            this.listener = listener;
        }

        /** {@inheritDoc} */
        @Override
        public void onReceive(final Context context, final Intent intent) {

            final NetworkInfo info = (NetworkInfo) intent
                    .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // Only mobile network info is handled.
            if (info == null || !info.getTypeName().equalsIgnoreCase("mobile")) {
                return;
            }

            Object[] oj = { info.getState(), this.listener.mobileState };
            // Forwards only when the state name changes; the first broadcast always differs from the
            // initial null.
            if (!info.getState().toString()
                    .equalsIgnoreCase(this.listener.mobileState)) {
                Object[] obj1 = { info.getState() };
                if (this.listener.stateHandler != null) {
                    /* no message to the single handler when the previous state was suspended */
                    if (!NetworkInfo.State.SUSPENDED.toString().equalsIgnoreCase(
                            this.listener.mobileState)) {
                        sendStateMessage(this.listener.stateHandler, info
                                .getState().toString());
                    } else {
                        Object[] obj2 = { this.listener.mobileState };
                    }
                }

                // Listed handlers get every change, including one coming out of SUSPENDED.
                for (final Handler it : this.listener.stateHandlers) {
                    sendStateMessage(it, info.getState().toString());
                }

                // Stored after sending, so a repeat of the same state is dropped.
                this.listener.mobileState = info.getState().toString();
            }
        }

        /** Sends a status change message to the message handler. */
        private static void sendStateMessage(final Handler messageHandle,
                final String state) {
            final Message message = Message.obtain();
            // what 0 marks mobile data, matching the addHandler contract; obj is the state name.
            message.what = 0;
            message.obj = state;
            message.setTarget(messageHandle);
            message.sendToTarget();
        }
    }

    /** Radio Wi-Fi state receiver. */
    static class WifiStateReceiver extends BroadcastReceiver {
        final WifiConnectionStateListener listener;

        WifiStateReceiver(final WifiConnectionStateListener listener) {
            super();
            this.listener = listener;
        }

        /** {@inheritDoc} */
        @Override
        public void onReceive(final Context context, final Intent intent) {

            final NetworkInfo info = (NetworkInfo) intent
                    .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // Triggered by wifi connectivity broadcasts, but the reported value comes from
            // WifiManager, not from the intent.
            if (info == null || !info
                    .getTypeName()
                    .equalsIgnoreCase("wifi")) {
                return;
            }

            try {
                final int wifiState = WifiConnectionStateListener.getWifiState(context);

                // Forwards only on a change; the initial -1 makes the first reading always differ.
                if (wifiState != this.listener.wifiStateCode) {
                    if (this.listener.wifiStateHandler != null) {
                        sendStateMessage(this.listener.wifiStateHandler, wifiState);
                    }

                    for (final Handler it : this.listener.wifiStateHandlers) {
                        sendStateMessage(it, wifiState);
                    }

                    this.listener.wifiStateCode = wifiState;
                }
            } catch (final SecurityException e) {

            }
        }

        /** Sends a status change message to the message handler. */
        private static void sendStateMessage(final Handler messageHandle,
                final int state) {
            final Message message = Message.obtain();
            // what carries the WifiManager state code itself, unlike the fixed 0 or 1 of the other
            // receivers; obj is left unset.
            message.what = state;
            message.setTarget(messageHandle);
            message.sendToTarget();
        }
    }
}
