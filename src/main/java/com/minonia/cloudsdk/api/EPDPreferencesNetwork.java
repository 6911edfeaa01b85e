/*
 * Network usage choice, read and set through IPDPreferences.getNetworkUsage and setNetworkUsage.
 */
package com.minonia.cloudsdk.api;

public enum EPDPreferencesNetwork {
    NETWORK_TYPE_ANY,
    NETWORK_WIFI_ONLY
}
