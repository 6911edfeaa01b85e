/*
 * Backup side of settings handling: it starts backups as FutureTasks from a Settings object or a
 * cloud folder name, uploads settings during a sync, and builds file URLs.
 */
package com.bridato.syncdrive.android.model.util.sync.settings;

import com.bridato.syncdrive.android.model.application.SyncListener;
import com.bridato.syncdrive.android.model.util.sync.SyncState;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.minonia.p2p.containers.settings.Settings;

import java.util.concurrent.FutureTask;

/**
 * The settings backup side of SettingsManager.
 */
public interface ISettingsBackup {
    FutureTask<Boolean> startBackup(SettingsManager.SettingsOperationListener listener, Settings settings);

    void uploadSettings(SyncUtils syncUtils, boolean force, SyncListener syncListener, SyncState syncState);

    Settings getBackupSettings();

    FutureTask<Boolean> startBackupByName(SettingsManager.SettingsOperationListener listener, String cloudFolder);

    String getConfigCn();

    String buildUrl(String fileName);
}
