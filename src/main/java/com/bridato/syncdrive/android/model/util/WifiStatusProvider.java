/*
 * Answers connectivity questions from injected Android system services: whether Wi-Fi holds an
 * address, whether a network is connected and of which type, whether a mobile or Wi-Fi network is
 * up, and the Wi-Fi sleep setting as a name. Each method queries the services afresh and keeps no
 * state of its own. isOffline and isWifiConnected are thin views over isNetworkConnected and
 * getActiveNetworkType.
 */
package com.bridato.syncdrive.android.model.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.minonia.auth.WifiConnectionProvider;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class WifiStatusProvider implements WifiConnectionProvider {
    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    private final TelephonyManager telephonyManager;
    private final Log log;
    private final ContentResolver contentResolver;

    @Inject
    public WifiStatusProvider (WifiManager wifiManager, ConnectivityManager connectivityManager,
                               TelephonyManager telephonyManager, Log log, ContentResolver contentResolver) {

        this.wifiManager = wifiManager;
        this.connectivityManager = connectivityManager;
        this.telephonyManager = telephonyManager;
        this.log = log;
        this.contentResolver = contentResolver;
    }

    public final boolean hasWifiIpAddress() {
        WifiInfo wInfo = wifiManager.getConnectionInfo();
        // An empty or missing SSID counts as no association, so the method returns false before
        // reading an IP.
        boolean condition = wInfo != null && wInfo.getSSID() != null &&!wInfo.getSSID().equals("");
        if (!(wifiManager.isWifiEnabled() && condition )) {
            return false;
        }

        int ip = wInfo.getIpAddress();
        // WifiInfo reports 0 when no IPv4 address is assigned, so any nonzero value means the
        // interface holds an address.
        boolean ret = (ip != 0);

        return ret;
    }

    @SuppressLint("NewApi")
    public final boolean isNetworkConnected() {
        NetworkInfo info = null;
        if (connectivityManager != null) {
            info = connectivityManager.getActiveNetworkInfo();
        }
        return info != null && info.isConnected();
    }

    public final boolean isOffline() {
        return !isNetworkConnected();
    }

    public final boolean isWifiConnected() {
        return getActiveNetworkType() == ConnectivityManager.TYPE_WIFI;
    }

    @SuppressLint("NewApi")
    public final int getActiveNetworkType() {
        NetworkInfo info = null;
        if (connectivityManager != null) {
            info = connectivityManager.getActiveNetworkInfo();
        }
        // -1 marks no connected network. It never equals TYPE_WIFI, so isWifiConnected is false
        // when offline.
        return (info != null && info.isConnected()) ? info.getType() : -1;
    }

    @SuppressWarnings("deprecation")
    public final boolean isMobileOrWifiConnected() {
        NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
        if (info != null) {
            for (NetworkInfo ni : info) {
                // Matches by type name, case-insensitively, so any connected network reporting
                // MOBILE or WIFI satisfies the check, including one that is not the active
                // network.
                if ((ni.getTypeName().equalsIgnoreCase("MOBILE") && ni.isConnected()) || (ni.getTypeName().
                        equalsIgnoreCase("WIFI") && ni.isConnected())) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressLint("NewApi")
    public final String getWifiSleepPolicy() {
        String sleepPolicy = "";
        // A missing setting reads as the default policy.
        int policy = Settings.System.getInt(contentResolver, Settings.System.WIFI_SLEEP_POLICY,
                Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
        switch (policy) {
            case Settings.System.WIFI_SLEEP_POLICY_DEFAULT:
                sleepPolicy = "WIFI_SLEEP_POLICY_DEFAULT";
                break;
            case Settings.System.WIFI_SLEEP_POLICY_NEVER_WHILE_PLUGGED:
                sleepPolicy = "WIFI_SLEEP_POLICY_NEVER_WHILE_PLUGGED";
                break;
            case Settings.System.WIFI_SLEEP_POLICY_NEVER:
                sleepPolicy = "WIFI_SLEEP_POLICY_NEVER";
                break;
        }
        // An unrecognised value falls through the switch and yields the empty string.
        return sleepPolicy;
    }
}
