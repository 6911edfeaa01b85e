/*
 * Target-side receiver for Wi-Fi and Wi-Fi Direct broadcasts that forwards two kinds of broadcast
 * to the scanning activity. A peers-changed broadcast calls setupCamera. A connection-changed
 * broadcast calls onConnectionEstablished or onDisconnected, depending on the network info's
 * connected state, passing the P2P info and device carried by the intent. The other matched
 * actions read extras but change no state on the activity.
 */
package com.bridato.syncdrive.android.ui.p2p.wifidirect;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import com.bridato.syncdrive.android.ui.p2p.activities.MCTQRCodeScanningWifiDirect;
import com.minonia.util.Log;

/**
 * A BroadcastReceiver that notifies of important wifi p2p events.
 */
public class WiFiClientBroadcastReceiver extends WifiDirectBroadcastReceiver {

    /**
     * Activity that receives the camera setup, connection and disconnection callbacks.
     */
    private final MCTQRCodeScanningWifiDirect activity;

    /**
     * @param manager
     *            WifiP2pManager system service
     * @param channel
     *            Wifi p2p channel
     * @param activity
     *            activity associated with the receiver
     */
    public WiFiClientBroadcastReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel,
            MCTQRCodeScanningWifiDirect activity, Log log) {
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
            new StringBuilder("P2P-FLOW-TARGET: WIFIDIRECT: WiFi State changed: ").append(networkInfo.toString());
            networkInfo.isConnected();
        } else if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            // Runs on every peers-changed broadcast, so setupCamera can be called more than once.
            activity.setupCamera();
        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            // Respond to new connection or disconnections
            NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
            // Read from the intent before the branch so both callbacks get the same info and
            // device objects.
            WifiP2pInfo p2pInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);

            WifiP2pDevice p2pDevice = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
            // The connected flag of the P2P network info alone chooses which of the two activity
            // callbacks runs.
            if (info.isConnected()) {
                activity.onConnectionEstablished(p2pInfo, p2pDevice);
            } else {
                activity.onDisconnected(p2pInfo, p2pDevice);
            }
        } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
        }
    }
}
