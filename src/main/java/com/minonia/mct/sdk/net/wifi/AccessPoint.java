/*
 * Describes one Wi-Fi network by its SSID, security and passphrase, and joins it through
 * WifiManager when connect is called. The constructor without a security argument assumes WPA.
 * Security is fixed once the object is built, while ssid and passphrase are set afterwards and
 * must be set before connect.
 */
package com.minonia.mct.sdk.net.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.minonia.util.Log;

/**
 * A Wi-Fi network to join for a transfer: its SSID, its security (SECURITY_OPEN or SECURITY_WPA)
 * and, for WPA, its passphrase.
 */
public class AccessPoint {

    public static final byte SECURITY_OPEN = 0;
    public static final byte SECURITY_WPA = 1;

    private final Context context;
    private final Log log;
    private final byte security;
    private String ssid;
    private String passphrase;

    public AccessPoint(Context context, Log log) {
        this(context, log, SECURITY_WPA);
    }

    public AccessPoint(Context context, Log log, byte security) {
        this.context = context;
        this.log = log;
        this.security = security;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    public byte getSecurity() {
        return security;
    }

    /** Adds the network to the device's configured networks and switches to it. */
    public boolean connect() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration takes an ASCII SSID and a WPA passphrase in double quotes, so both are
        // wrapped here.
        config.SSID = "\"" + ssid + "\"";
        if (security == SECURITY_OPEN) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + passphrase + "\"";
        }
        int networkId = wifiManager.addNetwork(config);
        // addNetwork returns -1 when the network can't be added, which skips enableNetwork.
        // Passing true to enableNetwork disables the other configured networks, so the device
        // switches to this one.
        boolean connected = networkId != -1 && wifiManager.enableNetwork(networkId, true);
        log.d("AccessPoint", "connect to " + ssid + ": " + connected);
        return connected;
    }
}
