/*
 * Queries hotspot state and configuration through reflective calls on a WifiManager taken from the
 * injected context, logging each failure and returning a fallback value. isWifiApEnabled builds on
 * the state lookup, which turns the platform's integer into a constant of the private enum.
 */
package com.minonia.wifidirect;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.minonia.util.Log;

import java.lang.reflect.Method;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the Wi-Fi hotspot state and configuration using reflection.
 */
@Singleton
public class WifiHotSpotManager {

  /**
   * Possible states of a hotspot.
   */
  private enum WIFI_AP_STATE {
    /**
     * Declaration order matters: getWifiApState indexes these by ordinal, 0 being DISABLING
     * through 4 being FAILED.
     */
    WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING,
    WIFI_AP_STATE_ENABLED,  WIFI_AP_STATE_FAILED
  }

  private final WifiManager wifiManager;
  private final Log log;

  @Inject
  public WifiHotSpotManager(final Context context, final Log log) {
    wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    this.log = log;
  }

  public static class ClientScanResult {
  }

  private WIFI_AP_STATE getWifiApState() {
    // FAILED is the fallback for a reflection error or an out-of-range state.
    WIFI_AP_STATE result = WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
    try {
      Method method = wifiManager.getClass().getMethod("getWifiApState");
      int tmp = (int) method.invoke(wifiManager);
      // Map state values of 10 and above back onto the enum range
      if (tmp >= 10) {
        tmp = tmp - 10;
      }
      // Example: a raw state of 13 becomes 3 and selects WIFI_AP_STATE_ENABLED; 15 becomes 5,
      // falls outside the array, throws, and leaves FAILED.
      result = WIFI_AP_STATE.class.getEnumConstants()[tmp];
    } catch (Exception e) {
      log.e(this.getClass().toString(), "Cannot get WiFi AP state" + e.getMessage());
    }
    return result;
  }

  public final boolean isWifiApEnabled() {
    // Any other state, including a failed lookup, counts as disabled.
    return getWifiApState() == WIFI_AP_STATE.WIFI_AP_STATE_ENABLED;
  }

  public final WifiConfiguration getWifiApConfiguration() {
    WifiConfiguration result = null;
    try {
      Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
      // Stays null when the call fails; the failure is only logged.
      result = (WifiConfiguration) method.invoke(wifiManager);
    } catch (Exception e) {
      log.e(this.getClass().toString(), "Cannot get WiFi AP Configuration" + e.getMessage());
    }
    return result;
  }
}
