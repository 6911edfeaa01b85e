/*
 * Serves server message counts, reusing the last result while it is under a minute old, the stored
 * backup status is not 1, and both stored last-sync times still equal the values seen at the last
 * fetch. Last-sync times come from shared preferences. A value stored as the wrong type triggers
 * the migration listener and a second read, and a key that still fails is removed and read as -1.
 */
package com.bridato.syncdrive.android.model.util.sync.mm;

import android.content.SharedPreferences;

import com.bridato.lcc.mm.model.MessagesCounts;
import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import javax.inject.Singleton;

@Singleton
public class MMCountHandler {
    private final Log log;
    private final ServerMessageStore serverMessageStore;
    /**
     * Starts at 0 and cachedCounts starts null, so the first getCounts call always fetches.
     */
    private long cacheTime = 0;
    private MessagesCounts cachedCounts;
    private final SharedPreferences preferences;
    /**
     * The sync times seen at the last fetch; a change in either stored value makes the cache
     * stale.
     */
    private long messageLastSync;
    private long callLogsLastSync;
    private final MmSyncValueMigrationListener migrationListener;
    private final PreferencesEndPoint preferencesEndPoint;

    public MMCountHandler(MmSyncValueMigrationListener migrationListener, Log log,
                          ServerMessageStore serverMessageStore,
                          SharedPreferences preferences,
                          PreferencesEndPoint preferencesEndPoint) {
        this.log = log;
        this.serverMessageStore = serverMessageStore;
        this.preferences = preferences;
        this.migrationListener = migrationListener;
        this.preferencesEndPoint = preferencesEndPoint;
        this.messageLastSync = getLastSyncTime("message_last_sync_key");
        this.callLogsLastSync = getLastSyncTime("call_logs_last_sync_key");
    }

    /**
     * Returns -1 when the key is absent or when both reads fail; a ClassCastException on the first
     * read is taken as a value in an older format.
     */
    private long getLastSyncTime(String prefKey) {
        long storedValue = -1;
        try {
            storedValue = preferences.getLong(prefKey, -1L);
        } catch (ClassCastException ex) {
            // Migrate value stored in the old format.
            migrationListener.onMigrated();
            try {
                storedValue = preferences.getLong(prefKey, -1L);
            } catch (Exception e) {
                // If reading fails again, remove the key.
                preferencesEndPoint.remove(prefKey);
            }
        }

        return storedValue;
    }

    /**
     * Returns Counts for MM sync, cached for up to a minute while the sync state is unchanged.
     */
    public final MessagesCounts getCounts() throws MessageException {
        long messageSyncTime = getLastSyncTime("message_last_sync_key");
        long callLogsSyncTime = getLastSyncTime("call_logs_last_sync_key");
        // A status of 1 always bypasses the cache; a missing status reads as -1.
        int syncStatus = this.preferences.getInt("mm_backup_status", -1);

        MessagesCounts response;
        // The cache is reused only when all these conditions hold; for example, a fetch made 30 s
        // ago, with status 0 and unchanged sync times, is reused, while one made 61 s ago is
        // refetched. Because of Math.abs, a clock moved back by less than a minute also counts as
        // fresh.
        if (!(Math.abs(System.currentTimeMillis() - this.cacheTime) < 60000L
                && syncStatus != 1
                && messageSyncTime == messageLastSync
                && callLogsSyncTime == callLogsLastSync
                && cachedCounts != null)) {

            // If the store throws, the exception propagates and the cache, snapshots and timestamp
            // all keep their previous values.
            cachedCounts = serverMessageStore.getCounts();
            messageLastSync = messageSyncTime;
            callLogsLastSync = callLogsSyncTime;
            cacheTime = System.currentTimeMillis();
            response = cachedCounts;
        } else {
            response = cachedCounts;
        }
        return response;
    }
}
