/*
 * Abstract base for the Wi-Fi Direct receivers that holds the P2P manager, channel and log passed
 * in by subclasses. Each subclass supplies its own onReceive.
 */
package com.bridato.syncdrive.android.ui.p2p.wifidirect;

import android.content.BroadcastReceiver;
import android.net.wifi.p2p.WifiP2pManager;

import com.minonia.util.Log;

/**
 * A BroadcastReceiver that notifies of important wifi p2p events.
 */
public abstract class WifiDirectBroadcastReceiver extends BroadcastReceiver {

    protected final WifiP2pManager manager;
    protected final WifiP2pManager.Channel channel;
    protected final Log log;

    /**
     * Protected, so it is only reached through a subclass constructor.
     */
    protected WifiDirectBroadcastReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel, Log log) {
        super();
        this.manager = manager;
        this.channel = channel;
        this.log = log;
    }
}
