/*
 * Backs the preferences interface with a private SharedPreferences file named by prefsName, which
 * is fetched from the Context again on every call rather than cached. Each write, remove and clear
 * opens its own editor and calls commit, which writes the change to storage before returning, so
 * saving several values means several separate writes. Getters without a default return false, 0
 * or an empty string for a missing key.
 */
package com.minonia.storage.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesEndPointImpl implements PreferencesEndPoint {
    private final Context context;
    private final String prefsName;

    public PreferencesEndPointImpl(Context context, String prefsName) {
        this.context = context;
        this.prefsName = prefsName;
    }

    @Override
    @SuppressLint({"CommitPrefEdits"})
    public final void putBoolean(String key, boolean value) {
        // A fresh editor per call means every put is committed on its own, never grouped with
        // other changes.
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    @Override
    @SuppressLint({"CommitPrefEdits"})
    public final void putInt(String key, int value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(key, value);
        editor.commit();
    }

    @Override
    @SuppressLint({"CommitPrefEdits"})
    public final void putLong(String key, long value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putLong(key, value);
        editor.commit();
    }

    @Override
    @SuppressLint({"CommitPrefEdits"})
    public final void putString(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        editor.commit();
    }

    @Override
    public final SharedPreferences getSharedPreferences() {
        // MODE_PRIVATE keeps the file to this app, and the same prefsName always reaches the same
        // store.
        return this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
    }

    @Override
    public final boolean getBoolean2(String key) {
        return getSharedPreferences().getBoolean(key, false);
    }

    @Override
    public final int getInt2(String key) {
        return getSharedPreferences().getInt(key, 0);
    }

    @Override
    public final int getIntOrDefault(String key, int defaultInt) {
        return getSharedPreferences().getInt(key, defaultInt);
    }

    @Override
    public final long getLongOrDefault(String key, long defaultLong) {
        return getSharedPreferences().getLong(key, defaultLong);
    }

    @Override
    public final String getString2(String key) {
        // A missing key reads as the empty string rather than null.
        return getSharedPreferences().getString(key, "");
    }

    @Override
    public final String getStringOrDefault(String key, String defaultString) {
        return getSharedPreferences().getString(key, defaultString);
    }

    @Override
    @SuppressLint({"CommitPrefEdits"})
    public final void remove(String key) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.remove(key);
        editor.commit();
    }

    @Override
    public final void clear() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.clear();
        // Removes every key in this one named file and leaves other preference files untouched.
        editor.commit();
    }
}
