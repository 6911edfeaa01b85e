/*
 * Declares read, write, remove and clear operations on one SharedPreferences store. The getters
 * ending in 2 take no default value. The three default methods are built on getSharedPreferences,
 * getInt2 and getStringOrDefault, so an implementation only has to supply the abstract methods.
 */
package com.minonia.storage.preferences;

import android.content.SharedPreferences;

public interface PreferencesEndPoint {
    void clear();

    boolean getBoolean2(String key);

    int getInt2(String key);

    int getIntOrDefault(String key, int defaultInt);

    long getLongOrDefault(String key, long defaultLong);

    SharedPreferences getSharedPreferences();

    String getString2(String key);

    String getStringOrDefault(String key, String defaultString);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putString(String key, String value);

    void remove(String key);

    /**
     * Reads the store directly instead of going through another getter.
     */
    default boolean getBoolean(String key, boolean defaultValue) {
        return getSharedPreferences().getBoolean(key, defaultValue);
    }

    default int getInt(String key) {
        return getInt2(key);
    }

    default String getString(String key, String defaultValue) {
        return getStringOrDefault(key, defaultValue);
    }
}
