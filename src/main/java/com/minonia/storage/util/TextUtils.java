package com.minonia.storage.util;

/**
 * Plain-Java replacement for android.text.TextUtils, so the storage code runs without a device.
 */
public final class TextUtils {
    private TextUtils() {
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
