package com.vallevel.tools.device;

import android.content.Context;
import android.os.Build;
import java.util.Locale;

/**
 * Facts about the device.
 */
public final class DeviceTools {

    private DeviceTools() {
    }

    /** The manufacturer of the device. */
    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER;
    }

    /** The name trimmed and in lower case, as the account file compares names; "" for null. */
    public static String getManufacturerName(String name) {
        return name == null ? "" : name.trim().toLowerCase(Locale.US);
    }

    /** Same as getManufacturerName. */
    public static String normalizeName(String name) {
        return getManufacturerName(name);
    }

    /** The model of the device. */
    public static String getModel() {
        return Build.MODEL;
    }

    /** Same as getDeviceInfo. */
    public static String getManufacturer(Context context) {
        return getDeviceInfo(context);
    }
}
