package com.vallevel.sync.client.devices;

import com.vallevel.sync.client.devices.android.AndroidDevice;

/**
 * Gives the device the sync runs on; created on first use.
 */
public final class DeviceFactory {

    private static AndroidDevice instance;

    private DeviceFactory() {
    }

    public static synchronized AndroidDevice getInstance() {
        if (instance == null)
            instance = new AndroidDevice();
        return instance;
    }
}
