/*
 * Keeps backup progress in persisted preferences: separate status integers for the overall, media,
 * settings and contacts backups, plus a flag and a flags word for a backup waiting on Wi-Fi. Each
 * status is 1 when started, 2 when completed, 3 when failed and -1 after a reset; not every status
 * has a completed setter.
 */
package com.bridato.syncdrive.android.model.util.sync;

import com.minonia.storage.preferences.PreferencesEndPoint;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SyncPreferences {

    private final PreferencesEndPoint preferencesEndPoint;

    @Inject
    public SyncPreferences(PreferencesEndPoint preferencesEndPoint) {
        this.preferencesEndPoint = preferencesEndPoint;
    }

    public final boolean isBackupInProgress() {
        // Only status 1 counts as in progress; completed, failed, reset or never-set values give
        // false.
        return preferencesEndPoint.getInt2("backup_status") == 1;
    }

    public final void setBackupStarted() {
        preferencesEndPoint.putInt("backup_status", 1);
    }

    public final void setContactsBackupStarted() {
        preferencesEndPoint.putInt("contacts_backup_status", 1);
    }

    public final void setContactsBackupFailed() {
        preferencesEndPoint.putInt("contacts_backup_status", 3);
    }

    /**
     * The completion time is stored under its own key, before the status is set to 2.
     */
    public final void setBackupCompleted() {
        preferencesEndPoint.putLong("data_change_type_backup_completed_timestamp", System.currentTimeMillis());
        preferencesEndPoint.putInt("backup_status", 2);
    }

    public final void setBackupFailed() {
        preferencesEndPoint.putInt("backup_status", 3);
    }

    public final void setMmBackupStarted() {
        preferencesEndPoint.putInt("mm_backup_status", 1);
    }

    public final void setMmBackupCompleted() {
        preferencesEndPoint.putInt("mm_backup_status", 2);
    }

    public final void setMmBackupFailed() {
        preferencesEndPoint.putInt("mm_backup_status", 3);
    }

    /**
     * Resets the overall, media and settings statuses but leaves the contacts status, which
     * resetContactsBackupStatus resets on its own.
     */
    public final void resetBackupStatus() {
        preferencesEndPoint.putInt("mm_backup_status", -1);
        preferencesEndPoint.putInt("backup_status", -1);
        preferencesEndPoint.putInt("settings_backup_status", -1);
    }

    public final void setSettingsBackupStarted() {
        preferencesEndPoint.putInt("settings_backup_status", 1);
    }

    public final void setSettingsBackupCompleted() {
        preferencesEndPoint.putInt("settings_backup_status", 2);
    }

    public final void setSettingsBackupFailed() {
        preferencesEndPoint.putInt("settings_backup_status", 3);
    }

    public final void resetContactsBackupStatus() {
        preferencesEndPoint.putInt("contacts_backup_status", -1);
    }

    public final boolean isWaitingForWifi() {
        return preferencesEndPoint.getBoolean2("waiting_for_wifi");
    }

    public final void setWaitingForWifi(boolean enabled) {
        preferencesEndPoint.putBoolean("waiting_for_wifi", enabled);
    }

    public final void setWaitingForWifiFlags(int flags) {
        preferencesEndPoint.putInt("waiting_for_wifi_flags", flags);
    }

    public final int getWaitingForWifiFlags() {
        // Gives 0 when no flags were saved.
        return preferencesEndPoint.getIntOrDefault("waiting_for_wifi_flags", 0);
    }

}
