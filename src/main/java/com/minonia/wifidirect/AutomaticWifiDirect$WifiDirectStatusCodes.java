/*
 * States that AutomaticWifiDirect sets; NOT_SUPPORT and DISABLE make isUnsupportedOrDisabled true.
 */
package com.minonia.wifidirect;

public enum AutomaticWifiDirect$WifiDirectStatusCodes {
    NOT_SUPPORT, CONNECTING, ENABLE, DISABLE
}
