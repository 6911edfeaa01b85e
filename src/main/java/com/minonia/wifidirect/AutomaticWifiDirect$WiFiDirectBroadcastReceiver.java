package com.minonia.wifidirect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

/**
 * A customized broadcast receiver for WifiDirect operation
 */
public class AutomaticWifiDirect$WiFiDirectBroadcastReceiver extends BroadcastReceiver {
  /**
   * Registered by initializeGroup on the main thread and writes the owner's fields directly.
   */
  private WifiP2pManager.Channel channel;
  private WifiP2pManager p2pManager;
  private AutomaticWifiDirect$WifiDirectStatus statusListener;

  /**
   * Constructor to create a broadcast receiver to be used for notification
   * about WifiDirect
   * 
   * @param manager
   *          WifiP2pManager reference needed to make changes on the WifiP2P
   * @param channel
   *          the Channel connected to the WifiP2P framework
   */
  @SuppressWarnings("hiding")
  public AutomaticWifiDirect$WiFiDirectBroadcastReceiver(AutomaticWifiDirect autom,
      WifiP2pManager manager, WifiP2pManager.Channel channel,
      AutomaticWifiDirect$WifiDirectStatus statusListener) {
    super();
    this.owner = autom;
    this.p2pManager = manager;
    this.channel = channel;
    this.statusListener = statusListener;
  }

  final AutomaticWifiDirect owner;

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    new StringBuilder("onReceive ").append(action);
    // A missing state extra reads as -1 and is treated as disabled.
    if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
      // Check to see if Wi-Fi is enabled and notify appropriate activity
      int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
      if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
        owner.p2pEnabled = true;
      } else {
        // Wi-Fi Direct is not enabled
        owner.p2pEnabled = false;
        // Clearing device and group means reconnectIfNeeded does nothing until a new device
        // broadcast arrives.
        owner.thisDevice = null;
        owner.group = null;
      }
      // Notify interested listeners about the status
      owner.setStatus(owner.p2pEnabled ? AutomaticWifiDirect$WifiDirectStatusCodes.ENABLE
          : AutomaticWifiDirect$WifiDirectStatusCodes.DISABLE);
      // Status is now ENABLE or DISABLE, replacing CONNECTING; the listener gets the same flag.
      if (statusListener != null) {
        statusListener.onStateChanged(owner.p2pEnabled);
      }

      new StringBuilder("P2P state changed - ").append(state);
    } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
      // Peer changes are not handled
    } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION
        .equals(action)) {
      // Respond to new connection or disconnections
      if (p2pManager != null) {
        NetworkInfo networkInfo =
            intent
                .getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
        if (networkInfo.isConnected()) {
          // we are connected with the other device, request connection
          // info to find group owner IP
          new StringBuilder("connected to ").append(networkInfo.getTypeName()).append(" ")
              .append(networkInfo.getSubtypeName());
          // The connection info is only logged; this branch changes no owner state.
          p2pManager.requestConnectionInfo(channel,
              new WifiP2pManager.ConnectionInfoListener() {

                @Override
                public void onConnectionInfoAvailable(WifiP2pInfo info) {
                  new StringBuilder("connected to ").append(info.groupOwnerAddress);

                }
              });
        }
      }
    } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION
        .equals(action)) {
      // Respond to this device's wifi state changing
      owner.thisDevice =
          intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);

      // thisDevice is replaced on every broadcast; the request below lets onGroupInfoAvailable
      // refresh group, possibly to null.
      new StringBuilder("this device is ").append(owner.thisDevice.deviceName);
      // request current group details from the wifi p2p device
      if (p2pManager != null) {
        new StringBuilder("requestGroupInfo ").append(channel);
        p2pManager.requestGroupInfo(channel, owner);
      }
    }
  }
}
