package com.minonia.util;

/**
 * Type of the logger handed to AutomaticWifiDirect and WifiDirectUtils; declares no methods.
 */
public interface Log {}
