/*
 * Restore side of settings handling: it starts restores from a mobile folder or a cloud file as
 * FutureTasks, downloads and restores content, cancels downloads, and deletes stored icons.
 */
package com.bridato.syncdrive.android.model.util.sync.settings;

import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.RestoreUtils;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud.CloudFile;
import com.minonia.p2p.containers.settings.Settings;

import java.util.concurrent.FutureTask;

/**
 * The settings restore side of SettingsManager.
 */
public interface ISettingsRestore {
    FutureTask<Boolean> startRestore(RestoreUtils.MobileFolder mobileFolder, SettingsManager.SettingsOperationListener listener);

    void cancelDownload();

    void deleteFavIcons(String cloudFolderName);

    void deleteApplicationIcons(String cloudFolderName);

    void restoreSettings(SettingsContentDownloadManager.IRestoreSettingsActionListener serviceListener);

    void startDownload(SettingsContentDownloadManager.IRestoreSettingsActionListener listener);

    FutureTask<Boolean> startRestoreFile(SettingsManager.SettingsOperationListener listener, CloudFile file);

    Settings getRestoreSettings();
}
