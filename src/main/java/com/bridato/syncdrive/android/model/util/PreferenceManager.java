/*
 * Reads and writes single keys of one private SharedPreferences file, which is opened once in the
 * constructor. Each getter supplies a default for a missing key: 0, false, or the screen size for
 * the resolution pair. Each setter writes with apply, which updates memory at once and writes to
 * disk in the background, so a read right after a write sees the new value.
 */
package com.bridato.syncdrive.android.model.util;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's general settings and flags, kept in the "GeneralPref" preferences, which the sign-in
 * code and the screens that listen for changes (for example "nab_auth_status_key") share.
 */
@Singleton
public class PreferenceManager {

    /**
     * A different name would open another file, and the stored settings would no longer be found.
     */
    static final String PREF_NAME = "GeneralPref";

    private final SharedPreferences preferences;
    /**
     * Kept for the resolution getters, which read the display metrics as their defaults.
     */
    private final Context context;

    @Inject
    public PreferenceManager(Context context) {
        this.context = context;
        // MODE_PRIVATE makes the file readable by this app only.
        this.preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each write opens its own editor and applies at once; writes are not batched.
     */
    private void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    private void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /** The user id is stored as text by the sign-in code; one that is missing or not a number reads 0. */
    public long getUserId() {
        try {
            // For example "12345" reads as 12345, while "12a" makes parseLong throw and the method
            // returns 0.
            return Long.parseLong(preferences.getString("UserID", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long getAccountId() {
        // Unlike the user id, the account id is stored as a long.
        return preferences.getLong("account_id", 0);
    }

    public long getConfigUpdateTime() {
        return preferences.getLong("config_update_time", 0);
    }

    /**
     * 0 means that no login time was stored.
     */
    public long getLoginTime() {
        return preferences.getLong("login_time", 0);
    }

    public int getContactsBackupCount() {
        return preferences.getInt("contacts_backup_count", 0);
    }

    public int getContactsSyncCount() {
        return preferences.getInt("contacts_sync_count", 0);
    }

    public int getFileCacheVersion() {
        return preferences.getInt("file_cache_version", 0);
    }

    public void setFileCacheVersion(int version) {
        putInt("file_cache_version", version);
    }

    /** The screen resolution stored for this device; the screen's own until one is stored. */
    public int getStoredResolutionWidth() {
        // The default is computed on every call, even when a value is stored.
        return preferences.getInt("stored_resolution_width", context.getResources().getDisplayMetrics().widthPixels);
    }

    public int getStoredResolutionHeight() {
        return preferences.getInt("stored_resolution_height", context.getResources().getDisplayMetrics().heightPixels);
    }

    /** Version code of the app that last talked to the back end, 0 when none did. */
    public int getStoredVersionCode() {
        return preferences.getInt("stored_version_code", 0);
    }

    public boolean isContactsInstantUploadEnabled() {
        // isContactsInstantUploadEnabled and setContactsAutoSyncEnabled share the key
        // "contacts_auto_sync_enabled".
        return preferences.getBoolean("contacts_auto_sync_enabled", false);
    }

    public void setContactsAutoSyncEnabled(boolean enabled) {
        putBoolean("contacts_auto_sync_enabled", enabled);
    }

    public boolean isDataclassSettingsActioned() {
        return preferences.getBoolean("dataclass_settings_actioned", false);
    }

    public void setDataclassSettingsActioned(boolean actioned) {
        putBoolean("dataclass_settings_actioned", actioned);
    }

    public boolean isFirstLaunchCompleted() {
        return preferences.getBoolean("first_launch_completed", false);
    }

    public boolean isInitialSyncSkipped() {
        return preferences.getBoolean("initial_sync_skipped", false);
    }

    public boolean isInitialVaultSyncDone() {
        return preferences.getBoolean("initial_vault_sync_done", false);
    }

    public void setInitialVaultSyncDone(boolean done) {
        putBoolean("initial_vault_sync_done", done);
    }

    public boolean isVaultPartiallySynced() {
        return preferences.getBoolean("vault_partially_synced", false);
    }

    public void setVaultPartiallySynced(boolean partially) {
        putBoolean("vault_partially_synced", partially);
    }

    public boolean isNabAuthenticated() {
        // Nothing in this class writes this key; it is set elsewhere, and the screens that listen
        // for its changes react to that write.
        return preferences.getBoolean("nab_auth_status_key", false);
    }

    public boolean isSplashLaunchedOnce() {
        return preferences.getBoolean("splash_launched_once", false);
    }

    public void setSplashLaunchedOnce(boolean launched) {
        putBoolean("splash_launched_once", launched);
    }

    public boolean isStorageUpgraded() {
        return preferences.getBoolean("storage_upgraded", false);
    }

    public boolean isStorageUpgradePending() {
        return preferences.getBoolean("storage_upgrade_pending", false);
    }

    public void setLastDownloadDate(String date) {
        // Stored as given; the caller decides the format.
        preferences.edit().putString("last_download_date", date).apply();
    }

    public void setLastUploadDate(String date) {
        preferences.edit().putString("last_upload_date", date).apply();
    }

    public void setLastUploadCount(int count) {
        putInt("last_upload_count", count);
    }

    public void setLegacyRuntimeCounter(int counter) {
        putInt("legacy_runtime_counter", counter);
    }

    public void setUiRuntimeCounter(int counter) {
        putInt("ui_runtime_counter", counter);
    }

    /** Stored as the text "true" or "false", as the sign-in code reads it. */
    public void setLoggedIn(boolean loggedIn) {
        // For example true is stored as "true"; reading this key with getBoolean would throw
        // ClassCastException because the stored type is a string.
        preferences.edit().putString("user_login_status_key", String.valueOf(loggedIn)).apply();
    }

    public void setRegistered(boolean registered) {
        putBoolean("registered", registered);
    }

    public void setShowWhatsNew(boolean show) {
        putBoolean("show_whats_new", show);
    }
}
