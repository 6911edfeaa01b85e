package com.vallevel.tools;

/**
 * Small helpers of the sync layer.
 */
public final class BUtils {

    private BUtils() {
    }

    /** Hash of a row's values, used to see whether the row changed since the last sync. */
    public static int computeHash(int... values) {
        int hash = 17;
        for (int value : values) {
            hash = hash * 31 + value;
        }
        return hash;
    }
}
