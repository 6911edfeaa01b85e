package com.bridato.syncdrive.android.model.configuration;

/**
 * The Android release family the device runs.
 */
public enum AndroidVersion {
    BEFORE_2_0_VERSION,
    AFTER_2_0_VERSION;

    /** The family of the given SDK level (Android 2.0 is level 5). */
    public static AndroidVersion fromSdk(int sdkInt) {
        return sdkInt >= 5 ? AFTER_2_0_VERSION : BEFORE_2_0_VERSION;
    }
}
