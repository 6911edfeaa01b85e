package com.minonia.mct.sdk.net.wifi;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The routers (by SSID, compared ignoring case) through which two devices may run a transfer.
 */
public class RoutersList {

    private final Set<String> ssids = new LinkedHashSet<String>();

    public synchronized void add(String ssid) {
        if (ssid != null) {
            ssids.add(ssid.toLowerCase(java.util.Locale.US));
        }
    }

    public synchronized boolean contains(String ssid) {
        return ssid != null && ssids.contains(ssid.toLowerCase(java.util.Locale.US));
    }
}
