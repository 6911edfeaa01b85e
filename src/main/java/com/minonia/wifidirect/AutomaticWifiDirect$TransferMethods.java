/*
 * Ways to transfer data, each carrying the lowercase string that get returns.
 */
package com.minonia.wifidirect;

public enum AutomaticWifiDirect$TransferMethods {
  FIXED_AP("fixed_ap"),
  WIFI_DIRECT("wifi_direct"),
  HOTSPOT("hotspot");

  final String mode;

  AutomaticWifiDirect$TransferMethods(String mode) {
    this.mode = mode;
  }

  public final String get() {
    return mode;
  }
}
