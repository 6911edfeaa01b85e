package com.minonia.cloudsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.minonia.util.Log;

import java.util.List;

/**
 * The SDK's own preferences, kept in the shared preferences named after the package: the stored
 * ATP credentials, the configuration versions and the sync state. setVersion is only staged and
 * reaches the store on commitChanges; every other setter is written at once.
 */
public class PreferenceManager {

    private final Log log;
    private final SharedPreferences preferences;
    private SharedPreferences.Editor pending;

    public PreferenceManager(Log log, String packageName, Context context) {
        this.log = log;
        this.preferences = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
    }

    private void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public final String getUserToken() {
        return preferences.getString("userToken", null);
    }

    public final void setUserToken(String userToken) {
        putString("userToken", userToken);
    }

    public final String getAccessToken() {
        return preferences.getString("accessToken", null);
    }

    public final void setAccessToken(String accessToken) {
        putString("accessToken", accessToken);
    }

    public final String getLcid() {
        return preferences.getString("lcid", null);
    }

    public final void setLcid(String lcid) {
        putString("lcid", lcid);
    }

    public final String getDeviceId() {
        return preferences.getString("deviceId", null);
    }

    public final void setDeviceId(String deviceId) {
        putString("deviceId", deviceId);
    }

    public final boolean isRememberMe() {
        return preferences.getBoolean("rememberMe", false);
    }

    public final void setRememberMe(boolean rememberMe) {
        preferences.edit().putBoolean("rememberMe", rememberMe).apply();
    }

    /** Version of the carrier list last saved by saveVersion, 0 when none was. */
    public final int getStoredVersion() {
        return preferences.getInt("storedVersion", 0);
    }

    public final void saveVersion(int version) {
        preferences.edit().putInt("storedVersion", version).apply();
    }

    /** Version of the client configuration last committed, 0 when none was. */
    public final int getCurrentVersion() {
        return preferences.getInt("currentVersion", 0);
    }

    public final synchronized void setVersion(int version) {
        if (pending == null) {
            pending = preferences.edit();
        }
        pending.putInt("currentVersion", version);
    }

    public final synchronized void commitChanges() {
        if (pending != null) {
            pending.commit();
            pending = null;
        }
    }

    public final float getFloatPreference(String key) {
        return preferences.getFloat(key, 0f);
    }

    public final void putFloatPreference(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public final void removePreferences(List<String> keys) {
        final SharedPreferences.Editor editor = preferences.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    /** The offline mode the user chose, false when never set. */
    public final boolean getPreferenceFlag() {
        return preferences.getBoolean("offlineMode", false);
    }

    public final boolean isInitialSyncCompleted() {
        return preferences.getBoolean("initialSyncCompleted", false);
    }

    public final void setInitialSyncCompleted(boolean completed) {
        preferences.edit().putBoolean("initialSyncCompleted", completed).apply();
    }
}
