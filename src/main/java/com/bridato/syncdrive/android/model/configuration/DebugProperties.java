package com.bridato.syncdrive.android.model.configuration;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Switches for debugging, read from system properties ("syncdrive.debug",
 * "syncdrive.compression.disabled"); a switch that is not set keeps the default the caller gives.
 */
@Singleton
public class DebugProperties {

    @Inject
    public DebugProperties() {
    }

    public static boolean isDebugEnabled(boolean defaultValue) {
        return read("syncdrive.debug", defaultValue);
    }

    public static boolean isCompressionDisabled(boolean defaultValue) {
        return read("syncdrive.compression.disabled", defaultValue);
    }

    private static boolean read(String key, boolean defaultValue) {
        String value = System.getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
