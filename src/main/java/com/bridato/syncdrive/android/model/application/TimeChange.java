/*
 * Moves stored data-change timestamps in preferences to the current wall-clock time, touching only
 * those already set. It is an injected singleton that keeps the PreferencesEndPoint it writes to.
 * updateDataChangeTimestamps checks seven keys one by one.
 */
package com.bridato.syncdrive.android.model.application;

import com.bridato.syncdrive.android.model.Constants;
import com.minonia.storage.preferences.PreferencesEndPoint;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TimeChange implements Constants {

    private final PreferencesEndPoint preferences;

    @Inject
    public TimeChange (PreferencesEndPoint preferences) {
        this.preferences = preferences;
    }

    public final void updateDataChangeTimestamps() {

        // The time is read once, so every key updated in this call gets the same value.
        final long currentRealtimeMillis = System.currentTimeMillis();

        // A stored 0, or a missing key read as the 0 default, is left alone, so no timestamp is
        // created here; for example, an upload timestamp of 0 stays 0, while an album timestamp of
        // 1000 becomes the current time.
        if (preferences.getLongOrDefault("data_change_type_all_timestamp", 0L) != 0L) {
            preferences.putLong("data_change_type_all_timestamp", currentRealtimeMillis);
        }

        if (preferences.getLongOrDefault("data_change_type_album_timestamp", 0L) != 0L) {
            preferences.putLong("data_change_type_album_timestamp", currentRealtimeMillis);
        }

        if (preferences.getLongOrDefault("data_change_type_delete_timestamp", 0L) != 0L) {
            preferences.putLong("data_change_type_delete_timestamp", currentRealtimeMillis);
        }

        if (preferences.getLongOrDefault("data_change_type_favorite_timestamp", 0L) != 0L) {
            preferences.putLong("data_change_type_favorite_timestamp", currentRealtimeMillis);
        }

        if (preferences.getLongOrDefault("data_change_type_upload_timestamp", 0L) != 0L) {
            preferences.putLong("data_change_type_upload_timestamp", currentRealtimeMillis);
        }

        if (preferences.getLongOrDefault("data_change_type_share_timestamp", 0L) != 0L) {
            preferences.putLong("data_change_type_share_timestamp", currentRealtimeMillis);
        }

        if (preferences.getLongOrDefault("data_change_type_backup_completed_timestamp", 0L) != 0L) {
            preferences.putLong("data_change_type_backup_completed_timestamp", currentRealtimeMillis);
        }
    }
}
