/*
 * Wraps four hidden WifiManager hotspot methods that a static block finds once by reflection, so
 * instances only invoke cached Method objects. create returns an instance only when all four were
 * found. Each wrapper hides any invocation failure behind a false or null result.
 */
package com.minonia.wifidirect;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

/**
 * A class to control Wifi access point using reflection.
 *
 */
public class WifiApControl {

    /**
     * Filled by the static block; any of them stays null when the platform has no method of that
     * name.
     */
    private static Method getWifiApStateMethod, isWifiApEnabledMethod,
            setWifiApEnabledMethod, getWifiApConfigurationMethod;

    private WifiManager wifiManager;

    static { // load methods
        // Matches by name only; for an overloaded name, whichever overload comes last in
        // getDeclaredMethods is kept, and that order is unspecified.
        for (Method method : WifiManager.class.getDeclaredMethods()) {
            String methodName = method.getName();
            if (methodName.equals("getWifiApState")) {
                getWifiApStateMethod = method;
            } else if (methodName.equals("isWifiApEnabled")) {
                isWifiApEnabledMethod = method;
            } else if (methodName.equals("setWifiApEnabled")) {
                setWifiApEnabledMethod = method;
            } else if (methodName.equals("getWifiApConfiguration")) {
                getWifiApConfigurationMethod = method;
            }
        }
    }

    private WifiApControl(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    /**
     * Creates a {@link WifiApControl} if it is available on the current
     * device, otherwise null.
     */
    public static WifiApControl create(WifiManager manager) {
        WifiApControl wifiControl = null;
        // getWifiApStateMethod is only checked here, never invoked.
        boolean available = getWifiApStateMethod != null
                && isWifiApEnabledMethod != null
                && setWifiApEnabledMethod != null
                && getWifiApConfigurationMethod != null;
        if (available) {
            wifiControl = new WifiApControl(manager);
        }
        return wifiControl;
    }

    public final boolean isWifiApEnabled() {
        boolean result = false;
        try {
            // Any failure, including a null result that cannot be unboxed, yields false.
            result = (boolean) isWifiApEnabledMethod.invoke(wifiManager);
        }
        catch (Exception e) {
            // nothing here
        }
        return result;
    }

    public final WifiConfiguration getWifiApConfiguration() {
        WifiConfiguration result = null;
        try {
            // Returns null on failure, so callers cannot tell a failed call from an absent
            // configuration.
            result = (WifiConfiguration) getWifiApConfigurationMethod
                    .invoke(wifiManager);
        }
        catch (Exception e) {
            // Nothing here
        }
        return result;
    }

    public final boolean setWifiApEnabled(WifiConfiguration config,
                                          boolean enabled) {
        boolean result = false;
        try {
            // config and enabled are passed straight through; false means the platform refused or
            // the call failed.
            result = (boolean) setWifiApEnabledMethod.invoke(wifiManager,
                    config, enabled);
        }
        catch (Exception e) {
            // Nothing here
        }
        return result;
    }
}
