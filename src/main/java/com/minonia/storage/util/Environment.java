/*
 * Static pass-throughs to android.os.Environment, with getEnvironmentClass giving the platform
 * class so other code can look up methods on it by reflection.
 */
package com.minonia.storage.util;

import java.io.File;

public class Environment {
    public static File getDataDirectory() {
        return android.os.Environment.getDataDirectory();
    }

    public static File getExternalStorageDirectory() {
        return android.os.Environment.getExternalStorageDirectory();
    }

    public static String getExternalStorageState() {
        try {
            return android.os.Environment.getExternalStorageState();
        } catch (NullPointerException e) {
            return "removed";
        }
    }

    public static Class<?> getEnvironmentClass() {
        return android.os.Environment.class;
    }
}
