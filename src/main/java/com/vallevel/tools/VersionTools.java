/*
 * Gives the Android API level of the running device.
 */
package com.vallevel.tools;

import android.os.Build;

/**
 * Version of the platform.
 */
public final class VersionTools {

    private VersionTools() {
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
