/*
 * Battery usage choice, read and set through IPDPreferences.getBatteryUsage and setBatteryUsage.
 */
package com.minonia.cloudsdk.api;

public enum EPDPreferencesBattery {
    BATTERY_USAGE_CHARGING_ONLY,
    BATTERY_USAGE_UNRESTRICTED
}
