package com.minonia.wifidirect;

import android.net.wifi.p2p.WifiP2pGroup;

/**
 * Interface definition that is called by our AutomaticWifiDirect component when interesting events
 * happen regarding the WifiDirect
 */
public interface AutomaticWifiDirect$WifiDirectStatus {
    /**
     * Called when the AutomaticWifiDirect component detected a state change of WifiDirect
     * or an enabled hotspot
     * @param onStateChanged boolean true when enabled
     */
    void onStateChanged(boolean onStateChanged);

    /**
     * Called when the AutomaticWifiDirect component detected a change on WifiDirect GroupInfo
     * @param group WifiP2pGroup
     */
    void onGroupAvailable(WifiP2pGroup group);
}
