/*
 * Holds a single public static array of three fixed integer attribute ids.
 */
package com.minonia.syncdrive.android.nab;

public final class R$styleable {
    public static final int[] attributeIds =
            new int[]{2130772044, 2130772045, 2130772046};
}
