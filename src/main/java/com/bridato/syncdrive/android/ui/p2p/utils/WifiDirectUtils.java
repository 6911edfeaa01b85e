/*
 * Static helpers behind a private constructor that query or change Wi-Fi and Wi-Fi Direct state.
 * The two Wi-Fi Direct actions each fetch the system WifiP2pManager and open a new channel before
 * acting, and do nothing when that service is absent. The connection checks read the connectivity
 * service for plain Wi-Fi and scan the network interfaces for Wi-Fi Direct.
 */
package com.bridato.syncdrive.android.ui.p2p.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;

import com.minonia.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Wi-Fi and Wi-Fi Direct state for the content transfer screens.
 */
public final class WifiDirectUtils {

    private WifiDirectUtils() {
    }

    private static WifiP2pManager.Channel channel(Context context, WifiP2pManager manager) {
        // Uses the application context and the main looper with no channel listener; a new channel
        // is opened on every call.
        return manager.initialize(context.getApplicationContext(), context.getMainLooper(), null);
    }

    /** Leaves the Wi-Fi Direct group this device is in, if any. */
    public static void disconnect(Context context, Log log) {
        WifiP2pManager manager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        if (manager != null) {
            // The null listener means the outcome of the removal is not reported back.
            manager.removeGroup(channel(context, manager), null);
        }
    }

    /** Turns Wi-Fi Direct on for a transfer. */
    public static void setupWifiDirect(Context context, Log log) {
        WifiP2pManager manager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        if (manager != null) {
            com.minonia.wifidirect.WifiDirectUtils.enableP2p(manager, channel(context, manager), log);
        }
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or missing Wi-Fi network info counts as not connected.
        NetworkInfo info = cm != null ? cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null;
        return info != null && info.isConnected();
    }

    /** True while a Wi-Fi Direct interface ("p2p...") is up with an address. */
    public static boolean isWifiDirectConnected(Context context) {
        try {
            // getNetworkInterfaces returns null when no interfaces are found. The enumeration is
            // then fetched a second time for the loop.
            if (NetworkInterface.getNetworkInterfaces() == null) {
                return false;
            }
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (nif.getName().startsWith("p2p") && nif.isUp()) {
                    for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                        // A loopback address does not count; the first other address on an up p2p
                        // interface returns true.
                        if (!address.isLoopbackAddress()) {
                            return true;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            return false;
        }
        return false;
    }
}
