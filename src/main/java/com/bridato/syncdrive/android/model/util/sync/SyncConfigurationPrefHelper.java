/*
 * Holds the app's sync settings, read from the Settings content provider table into an in-memory
 * name-to-value cache, and keeps the backup alarm in step with them. The cache loads on first
 * read. After startListening, a ContentObserver reloads it whenever the table changes, and
 * reloadSettings compares old and new values to reschedule or cancel the alarm and notify
 * registered listeners. Writes go straight to the provider and reach the cache only through such a
 * reload. API configuration changes reach scheduling through SyncConfigChangeListener. Boolean
 * settings count as on only when stored as "1".
 */
package com.bridato.syncdrive.android.model.util.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import com.torsavio.android.sync.provider.Settings;
import com.torsavio.android.sync.provider.Settings.SettingsTable;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager.ApiConfigManagerChangeListener;
import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater.ConfigChangedType;
import com.bridato.syncdrive.android.model.util.TimerManager;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SyncConfigurationPrefHelper {

    /**
     * Any one of these keys set to "1" makes isAnySyncEnabled true and counts toward the enabled
     * flag that handleChangedSettings compares.
     */
    public static final String[] allSyncKeys = { "contacts.sync", "google.contacts.sync",
            "photos.sync", "videos.sync", "music.sync", "document.sync", "messages.sync",
            "calllogs.sync", "applications", "userdictionary", "ringtones", "bookmarks", "wifis",
            "settings" };

    /**
     * The six keys disableSyncKeys turns off.
     */
    public static final String[] bulkSyncKeys = { "photos.sync", "videos.sync", "music.sync",
            "document.sync", "messages.sync", "calllogs.sync" };

    /**
     * LocalDescriptionItemsUtils.collectItems returns once it reaches "document.sync", so that key
     * stays last here.
     */
    public static final String[] mediaSyncKeys = { "photos.sync", "videos.sync", "music.sync",
            "document.sync" };

    /**
     * Order matters: reloadSettings reads index 0 as the name and index 1 as the value.
     */
    private static final String[] settingsColumns = { "name", "value" };

    private final Context context;

    final ApiConfigManager apiConfigManager;

    final Log log;

    private final SyncUtils syncUtils;

    final TimerManager timerManager;

    /**
     * Static, so it guards the cache loads of every instance; the listener list and setSetting do
     * not take it.
     */
    private static Object lock = new Object();

    private final ArrayList<SyncConfigurationPrefHelper.SyncConfigurationListener> listeners =
            new ArrayList<SyncConfigurationPrefHelper.SyncConfigurationListener>();

    /**
     * Null until the first successful non-empty read; getSetting returns null while it is.
     */
    private HashMap<String, String> settingsCache = null;

    /**
     * new Handler() binds to the Looper of the thread that constructs this helper, so onChange
     * runs there and reloads the whole table, not just the changed row.
     */
    private final ContentObserver settingsObserver = new ContentObserver(
            new Handler()) {
        @Override
        public void onChange(final boolean selfChange) {
            SyncConfigurationPrefHelper.this.reloadSettings();
        }
    };

    private final ApiConfigManager.ApiConfigManagerChangeListener configChangeListener =
            new SyncConfigChangeListener(this);

    @Inject
    public SyncConfigurationPrefHelper(final Context ctx,
                                       final ApiConfigManager apiConfigMgr, final Log pLog,
                                       final SyncUtils syncUtils, TimerManager timerManager) {
        this.context = ctx;
        this.apiConfigManager = apiConfigMgr;
        this.log = pLog;
        this.syncUtils = syncUtils;
        this.timerManager = timerManager;
        // Sets the provider URI from the package name at construction, before any method here
        // queries or writes the table.
        Settings.setContentURI(context.getPackageName());
    }

    public final void addListener(final SyncConfigurationPrefHelper.SyncConfigurationListener listener) {
        listeners.add(listener);
    }

    public final boolean removeListener(final SyncConfigurationPrefHelper.SyncConfigurationListener listener) {
        return listeners.remove(listener);
    }

    public final void requestSync() {
        scheduleSync(false);
    }

    /**
     * If an alarm is already set for the same don't-start window, interval and nightly window and
     * some sync is still on, nothing changes. Otherwise the old alarm is cancelled, and a new one
     * is set only if a sync key is "1". Example: the interval moves from 3600 to 86400, so
     * isScheduledFor fails and the alarm is cancelled and rescheduled; with every key off, it is
     * cancelled and not replaced.
     */
    public final void scheduleSync(final boolean forceBackup) {
        if (timerManager.isAlarmScheduled()) {
            final int backupDontStartSecs = apiConfigManager.getBackupDontStartSecs();
            final int intervalSecs = getSyncIntervalSeconds();
            // Ignore repeated requests, but do cancel and reschedule if DontStartWindow or sync
            // interval was modified
            if (timerManager.isScheduledFor(backupDontStartSecs, intervalSecs,
                    apiConfigManager.getNightlyBackupWindowStartSecs(),
                    apiConfigManager.getNightlyBackupWindowEndSecs()) && isAnySyncEnabled()) {
                return;
            }
            timerManager.cancelAlarm();
        }
        if (isAnySyncEnabled()) {
            scheduleTimer(forceBackup);
        }
    }

    private void scheduleTimer(boolean forceBackup) {
        timerManager.updateBackupSchedule(apiConfigManager.getBackupDontStartSecs(),
                getSyncIntervalSeconds(), apiConfigManager.getNightlyBackupWindowStartSecs(),
                apiConfigManager.getNightlyBackupWindowEndSecs(), forceBackup);
    }

    /**
     * Only three values are accepted; a missing, unparsable or other value gives 3600. Example:
     * "7200" becomes 3600, while "-86400" is kept.
     */
    public final int getSyncIntervalSeconds() {
        int secs = getSettingAsInt2("sync.interval.seconds");
        if (secs != 3600 && secs != 86400
                && secs != -86400) {
            secs = 3600;
        }
        return secs;
    }

    /**
     * The cache is loaded before scheduleSync reads the interval and the enabled keys; the
     * observer and the config listener registered here stay until stopListening.
     */
    public final void startListening() {
        ensureSettingsLoaded("listen");
        scheduleSync(false);
        context.getContentResolver()
                .registerContentObserver(Settings.SettingsTable.CONTENT_URI, true, settingsObserver);
        apiConfigManager.addChangeListener(configChangeListener);
    }

    private void ensureSettingsLoaded(String origin) {
        synchronized (lock) {
            if (null == settingsCache) {
                reloadSettings();
            }
        }
    }

    public final void stopListening() {
        context.getContentResolver().unregisterContentObserver(settingsObserver);
        apiConfigManager.removeChangeListener(configChangeListener);
    }

    /**
     * Reads the whole table under the lock, then notifies outside it. The first load has no old
     * cache, so it reports no changes; a key deleted from the table is not listed as changed,
     * since only rows still present are compared.
     */
    protected final void reloadSettings() {
        HashMap<String, String> oldCache;
        HashMap<String, String> cache = null;
        ArrayList<String> changedKeys = null;
        boolean updated = false;
        synchronized (lock) {
            oldCache = settingsCache;
            ContentResolver resolver = context.getContentResolver();
            try {
                Cursor cursor =
                        resolver.query(Settings.SettingsTable.CONTENT_URI, settingsColumns, null,
                                null, "name");
                if (null != cursor) {
                    HashMap<String, String> loaded;
                    try {
                        loaded = new HashMap<String, String>();
                        changedKeys = new ArrayList<String>();
                        while (cursor.moveToNext()) {
                            String key = cursor.getString(0);
                            String value = cursor.getString(1);
                            if (null != key) {
                                loaded.put(key, value);
                                if (oldCache != null && !TextUtils.equals(value, oldCache.get(key))) {
                                    changedKeys.add(key);
                                }
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                    // only a completely read table replaces the cache
                    cache = loaded;
                }
            } catch (Exception e) {
                // the cached settings stay as they were
            }
            // An empty or failed read leaves the previous cache in place, so an emptied table
            // never clears the settings.
            if (null != cache && !cache.isEmpty()) {
                updated = true;
            }
            if (updated) {
                settingsCache = cache;
            }
        }
        // Alarm handling and listeners run only when a previous cache existed and at least one
        // value differs.
        if (updated && oldCache != null && changedKeys != null && !changedKeys.isEmpty()) {
            handleChangedSettings(oldCache, cache, changedKeys);
            if (!listeners.isEmpty()) {
                for (SyncConfigurationPrefHelper.SyncConfigurationListener listener : listeners) {
                    listener.onSyncConfigurationChanged(changedKeys);
                }
            }
        }
    }

    private void handleChangedSettings(HashMap<String, String> oldCache,
                                       HashMap<String, String> cache, ArrayList<String> changedKeys) {
        for (String key : changedKeys) {
            final String newValueRaw = cache.get(key);
            final String newValue =
                    TextUtils.isEmpty(newValueRaw) ? "empty" : newValueRaw;
        }

        // Sync counts as on when any key in allSyncKeys is "1", and only a change of that combined
        // flag touches the alarm. Example: photos goes from 1 to 0 while contacts stays 1, so both
        // flags are true and nothing is rescheduled.
        boolean oldEnabled = false;
        boolean newEnabled = false;
        for (int i = 0; i < allSyncKeys.length; i++) {
            String oldString = oldCache.get(allSyncKeys[i]);
            String newString = cache.get(allSyncKeys[i]);
            boolean oldValue = "1".equals(oldString);
            boolean newValue = "1".equals(newString);
            oldEnabled |= oldValue;
            newEnabled |= newValue;
        }
        if (oldEnabled != newEnabled) {
            if (newEnabled) {
                scheduleTimer(false);
            } else {
                // Turning the last sync off also resets the backup timing and clears any pending
                // wait for Wi-Fi.
                timerManager.cancelAlarm();
                timerManager.resetBackupTiming();
                syncUtils.clearWifiWait();
            }
        }
        // When "is.wifi.on" changes to anything but "1" while sync is on, a backup held back
        // waiting for Wi-Fi starts at once with its saved flags.
        if (changedKeys.contains("is.wifi.on")) {
            if (newEnabled && !"1".equals(cache.get("is.wifi.on"))) {
                if (syncUtils.isWaitingForWifi()) {
                    syncUtils.startBackupWithFlags(context, syncUtils.getPendingBackupFlags());
                }
            }
        }
    }

    /**
     * Returns -1 for a missing, empty or non-numeric value, and also when the cache could not be
     * loaded.
     */
    private int getSettingAsInt2(String name) {
        int result = -1;
        ensureSettingsLoaded(String.format("getSettingAsInt(%s)", name));
        if (null != settingsCache) {
            String setting = settingsCache.get(name);
            if (null != setting) {
                try {
                    if (!TextUtils.isEmpty(setting)) {
                        result = Integer.parseInt(setting);
                    }
                } catch (NumberFormatException e) {
                    result = -1;
                }
            } else {
                result = -1;
            }
        }
        return result;
    }

    /**
     * Only the exact string "1" gives true; "true", "0", a missing key or an unloaded cache give
     * false.
     */
    public final boolean getSettingAsBoolean2(String name) {
        boolean result = false;
        ensureSettingsLoaded(String.format("getSettingAsBoolean(%s)", name));
        if (null != settingsCache) {
            result = "1".equals(settingsCache.get(name));
        }
        return result;
    }

    /**
     * Unlike the other getters, does not load the cache first, so it returns null before the first
     * load.
     */
    public final String getSetting(String name) {
        String result = null;
        if (null != settingsCache) {
            result = settingsCache.get(name);
        }
        return result;
    }

    public final void setSettingBoolean(String key, boolean value) {
        setSetting(key, value ? "1" : "0");
    }

    /** Marks that the sync settings were taken over from an older installation. */
    public final void setSettingsMigrated(boolean migrated) {
        setSettingBoolean("settings.migrated", migrated);
    }

    /**
     * Writes through the provider by name and drops any exception; the cache picks up the value
     * only on a later reload.
     */
    public final void setSetting(String name, String value) {
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("value", value);
            Settings.SettingsTable.updateSettingByName(resolver, name, values);
        } catch (Exception e) {
        }
    }

    /** Whether the setting (a sync key such as "photos.sync", or "is.wifi.on") is "1". */
    public final boolean isEnabled(String key) {
        return getSettingAsBoolean2(key);
    }

    public final boolean isAnySyncEnabled() {
        boolean result = false;
        for (int i = 0; i < allSyncKeys.length; i++) {
            boolean val = getSettingAsBoolean2(allSyncKeys[i]);
            if (val) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * True if any key other than call logs and messages is "1", or if one of those two is "1" and
     * its configuration flag is also on.
     */
    public final boolean isAnyDataSyncEnabled() {
        boolean result = false;
        for (int i = 0; i < allSyncKeys.length; i++) {
            // Call logs and messages count only when the configuration allows them.
            if (allSyncKeys[i].equals("calllogs.sync") || allSyncKeys[i].equals("messages.sync")) {
                continue;
            }
            boolean val = getSettingAsBoolean2(allSyncKeys[i]);
            if (val) {
                result = true;
                break;
            }
        }
        if (!result) {
            if (
                    (getSettingAsBoolean2("calllogs.sync") && apiConfigManager.isPhoneCarrierEnabled()) || (
                            getSettingAsBoolean2("messages.sync") && apiConfigManager
                                    .isCarrierFeatureEnabled())) {
                result = true;
            }
        }
        return result;
    }

    public final boolean isMediaSyncEnabled() {
        boolean result = false;
        for (int i = 0; i < mediaSyncKeys.length; i++) {
            boolean val = getSettingAsBoolean2(mediaSyncKeys[i]);
            if (val) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * With includeAccountSync false, only keys currently "1" are written, so keys already off see
     * no write; with true, all fourteen keys are written as "0".
     */
    public final void disableAllSync(final boolean includeAccountSync) {
        for (int i = 0; i < allSyncKeys.length; i++) {
            if (!includeAccountSync && !getSettingAsBoolean2(allSyncKeys[i])) {
                continue;
            }
            setSettingBoolean(allSyncKeys[i], false);
        }
    }

    /**
     * Writes "0" for the six bulk keys whatever their current value.
     */
    public final void disableSyncKeys(final boolean includeAccountSync) {
        for (String syncKey : bulkSyncKeys) {
            setSettingBoolean(syncKey, false);
        }
    }

    /**
     * Reflects only the configuration flag, not the "messages.sync" setting; isCallLogsSyncEnabled
     * does the same for call logs.
     */
    public final boolean isMessagesSyncEnabled() {
        return apiConfigManager.isCarrierFeatureEnabled();
    }

    public final boolean isCallLogsSyncEnabled() {
        return apiConfigManager.isPhoneCarrierEnabled();
    }

    /** Told the keys of the sync settings that changed. */
    public interface SyncConfigurationListener {
        void onSyncConfigurationChanged(List<String> changedKeys);
    }

    /**
     * Reacts to an API configuration change by cancelling an alarm whose parameters no longer
     * match, then calling requestSync, which sets a new alarm if any sync is on.
     */
    static class SyncConfigChangeListener implements ApiConfigManager.ApiConfigManagerChangeListener {

        @Override public final void onConfigChanged(
                final ApiConfigUpdater.ConfigChangedType configChangedType) {
            final Log localLog = helper.log;
            if (helper.timerManager.isAlarmScheduled()) {
                final int backupDontStartSecs = helper.apiConfigManager.getBackupDontStartSecs();
                final int seconds = helper.getSyncIntervalSeconds();
                if (helper.timerManager.isScheduledFor(backupDontStartSecs, seconds,
                        helper.apiConfigManager.getNightlyBackupWindowStartSecs(),
                        helper.apiConfigManager.getNightlyBackupWindowEndSecs())) {
                    Log localLog2 = helper.log;
                } else {
                    Log localLog3 = helper.log;
                    helper.timerManager.cancelAlarm();
                }
            }
            helper.requestSync();
        }

        SyncConfigChangeListener(final SyncConfigurationPrefHelper helper) {
            super();
            this.helper = helper;
        }

        final SyncConfigurationPrefHelper helper;
    }
}
