package com.minonia.wifidirect;

import android.net.wifi.WifiInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;

import com.minonia.util.Log;

import java.lang.reflect.Method;

/**
 * A class for Wifi Direct utility APIs.
 */
public class WifiDirectUtils {

  private static String logTag = "WifiDirectUtils";
  private static String cachedInfo = null;

  /**
   * Enable Wifi P2P.
   *
   * @param manager A {@link WifiP2pManager} instance.
   * @param channel A {@link WifiP2pManager.Channel} instance.
   * @param log     A logger instance.
   */
  public static void enableP2p(final WifiP2pManager manager, WifiP2pManager.Channel channel, Log log) {
    try {
      // The parameter type list must match exactly for getMethod to resolve enableP2p.
      Class[] enablep2pTypes = new Class[]{WifiP2pManager.Channel.class};
      Method method = Class.forName("android.net.wifi.p2p.WifiP2pManager").getMethod("enableP2p", enablep2pTypes);
      // Access is granted only for this call. A failure, such as the method being absent on this
      // platform, is only logged.
      method.setAccessible(true);
      method.invoke(manager, channel);
      method.setAccessible(false);
    } catch (Exception e) {
      log.d(logTag, "Error in reflection method: " + e.getMessage());
    }
  }

  /**
   * Check if P2P is supported by examining if the relevant classes are available on this platform version.
   *
   * @param log a logger instance.
   * @return true if P2P is supported, false otherwise.
   */
  public static boolean isP2pSupported(Log log) {
    // Class.forName never returns null, so the result is false only through
    // ClassNotFoundException.
    boolean p2pSupported = true;
    try {
      Class isSupported = Class.forName("android.net.wifi.p2p.WifiP2pManager");
      if (isSupported == null) {
        p2pSupported = false;
      }
    }
    catch (ClassNotFoundException e) {
      p2pSupported = false;
    }
    return p2pSupported;
  }

  /**
   * Check if the current Wi-Fi link is deemed high speed
   *    - the test depends on the platform version
   *
   * @param info - WifiInfo obtained from connection info
   * @param thresh  - Link speed threshold for determining a high speed connection
   *
   * @return - true if the link is deemed high speed
   */
  public static boolean isHighSpeedLink(WifiInfo info, int thresh) {

    boolean connectionIsHighSpeed = false;
    // WifiInfo.getFrequency exists from API 21, so older platforms compare link speed (Mbps)
    // alone. Example with thresh 54: 5180 MHz counts as high speed at any speed. 2437 MHz at 72
    // Mbps counts, but at 54 it does not, since the test is strict. Below 2400 MHz the result is
    // always false.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // Connection is high speed if freq >= 5GHz
      // OR
      // If freq >= 2.4GHz
      // AND link speed > high speed threshold
      if (info.getFrequency() >= 5000 ||
              (info.getFrequency() >= 2400.0 && info.getLinkSpeed() > thresh)) {
        connectionIsHighSpeed = true;
      }
    } else {
      // Use link speed to determine speed
      if (info.getLinkSpeed() > thresh) {
        connectionIsHighSpeed = true;
      }
    }
    return connectionIsHighSpeed;
  }

}
