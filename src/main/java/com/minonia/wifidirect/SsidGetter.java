/*
 * Returns the SSID this device presents: the connected network's name with quotes removed,
 * replaced by the hotspot's configured SSID when hidden hotspot APIs, called by reflection, report
 * the hotspot as enabled. getInstance hands out one lazily created shared object.
 */
package com.minonia.wifidirect;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.minonia.util.Log;

import java.lang.reflect.Method;

/**
 * Singleton class for getting the SSID of the device's current network.
 */
public class SsidGetter {

  private static SsidGetter instance = null;

  protected SsidGetter() {
  }

  public static SsidGetter getInstance() {
    if (instance == null) {
      instance = new SsidGetter();
    }
    return instance;
  }

  /**
   * Returns an empty string when no WifiManager is available.
   */
  public final String getSsid(Context context, Log log) {
    String ssid = "";
    WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    if (wifiMgr != null) {
      ssid = readSsid(wifiMgr, log);
    }
    return ssid;
  }

  private String readSsid(WifiManager wifiMgr, Log log) {
    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
    String ssid = "";
    if (wifiInfo != null) {
      ssid = wifiInfo.getSSID();
      // isEmpty also covers null, so a null SSID passes through unstripped.
      if (!TextUtils.isEmpty(ssid)) {
        ssid = wifiInfo.getSSID().replace("\"", "");
      }
    }
    if (isHotSpotEnabled(wifiMgr, log)) {
      WifiConfiguration apConfig = null;
      try {
        Method method = wifiMgr.getClass().getMethod("getWifiApConfiguration");
        apConfig = (WifiConfiguration) method.invoke(wifiMgr);
        // Without a hotspot configuration the connection SSID is kept; a reflection failure
        // likewise keeps it and only prints the stack trace.
        if (apConfig == null) {
          return ssid;
        }
        if (apConfig.SSID != null) {
          ssid = apConfig.SSID.replace("\"", "");
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }

    return ssid;
  }

  private boolean isHotSpotEnabled(WifiManager wifiMgr, Log log) {
    boolean result = false;
    try {
      Method method = wifiMgr.getClass().getDeclaredMethod("isWifiApEnabled");
      result = (boolean) method.invoke(wifiMgr);
    } catch (Exception e) {
      // Any lookup or invocation failure is logged and counted as hotspot disabled.
      log.e(this.getClass().toString(), "Cannot get WiFi AP state" + e.getMessage());
    }
    return result;
  }

}
