/*
 * Source-side receiver for Wi-Fi and Wi-Fi Direct broadcasts that feeds the QR code screen. On a
 * connection-changed broadcast reporting connected, it walks the device's non-loopback addresses,
 * passes the group's network name to setP2pSsid when a group is present, and then calls
 * generateQrCode. On a this-device-changed broadcast it stores the device name through setP2pId,
 * but only while the activity's id is null or empty. Other matched actions read extras without
 * changing activity state.
 */
package com.bridato.syncdrive.android.ui.p2p.wifidirect;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;

import com.bridato.syncdrive.android.ui.p2p.activities.QRCodeGeneratorWifiDirect;
import com.minonia.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Source-side receiver. On connection it reports the group network name and calls generateQrCode, and
 * it fills in the device name while the activity has none.
 */
public class WiFiServerBroadcastReceiver extends WifiDirectBroadcastReceiver {

    /**
     * Activity that receives the SSID, the QR code trigger and the device name.
     */
    private final QRCodeGeneratorWifiDirect activity;

    /**
     * @param manager
     *            WifiP2pManager system service
     * @param channel
     *            Wifi p2p channel
     * @param activity
     *            activity associated with the receiver
     */
    public WiFiServerBroadcastReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel,
            QRCodeGeneratorWifiDirect activity, Log log) {
        // The base class keeps the manager, channel and log for subclasses.
        super(manager, channel, log);
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
            intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
        } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            new StringBuilder("P2P-FLOW-SOURCE: WIFIDIRECT: WiFi State changed: ").append(networkInfo.toString());
            networkInfo.isConnected();
        } else if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            // Respond to new connection or disconnections
            NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

            // The group extra can be null; that case is checked before its network name is used.
            WifiP2pGroup wifiP2pGroup = (WifiP2pGroup) intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP);
            if (info.isConnected()) {
                // After the loops this holds the last non-loopback IPv4 address found, or stays
                // empty if none is found.
                String ipAddress = "";
                try {
                    List<NetworkInterface> intfs = Collections.list(NetworkInterface.getNetworkInterfaces());
                    for (NetworkInterface intf : intfs) {
                        List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                        for (InetAddress addr : addrs) {
                            if (!addr.isLoopbackAddress()) {
                                // Upper-casing affects only hex digits in IPv6 text; isIPv4Address
                                // then keeps dotted IPv4 addresses only.
                                String sAddr = addr.getHostAddress().toUpperCase();
                                boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
                                if (isIPv4) {
                                    // Later matches overwrite earlier ones; for example, with two
                                    // IPv4 interfaces, the one listed second is kept.
                                    ipAddress = sAddr;
                                }
                            }
                        }
                    }
                    // Without a group the SSID is left unset, but generateQrCode still runs.
                    if (wifiP2pGroup != null) {
                        activity.setP2pSsid(wifiP2pGroup.getNetworkName());
                    }
                    // generateQrCode is inside the try, so an exception while listing interfaces
                    // skips this call as well as setP2pSsid.
                    activity.generateQrCode();
                } catch (Exception ex) {
                }
            } else {
                // The disconnected branch only scans addresses, returning at the first
                // non-loopback IPv4 one, and calls nothing on the activity.
                try {
                    List<NetworkInterface> intfs = Collections.list(NetworkInterface.getNetworkInterfaces());
                    for (NetworkInterface intf : intfs) {
                        List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                        for (InetAddress addr : addrs) {
                            if (!addr.isLoopbackAddress()) {
                                String sAddr = addr.getHostAddress().toUpperCase();
                                boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
                                if (isIPv4) {
                                    return;
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            }
        } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
            // The name is taken only once, while the activity has no id, so later device-changed
            // broadcasts do not overwrite it.
            String currentDeviceName = activity.getP2pId();
            if (currentDeviceName == null || currentDeviceName.isEmpty()) {
                WifiP2pDevice wifiDirectDevice = (WifiP2pDevice) intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                if (wifiDirectDevice != null) {
                    new StringBuilder("P2P-FLOW-SOURCE: WIFIDIRECT: Wifi Direct Device Name Detected: ").append(wifiDirectDevice.deviceName);
                }
                activity.setP2pId(wifiDirectDevice.deviceName);
            }
        }
    }
}
