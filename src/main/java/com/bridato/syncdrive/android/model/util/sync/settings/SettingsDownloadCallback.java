/*
 * Receives the outcome of one setting's download and resumes the restore chain. onError and
 * onResult both call processPendingDownloads(true), so a failed item is dropped and the next one
 * is taken. For an Application, onResult first reports onApplicationRestored and, if a stop was
 * requested, deletes application icons for the value getConfigCn returns. Start, finish and
 * status-list callbacks do nothing.
 */
package com.bridato.syncdrive.android.model.util.sync.settings;

import android.os.Bundle;

import com.bridato.syncdrive.android.model.util.sync.settings.request.SettingsRequestStatus;
import com.minonia.p2p.containers.settings.Application;
import com.minonia.p2p.containers.settings.SettingsBase;

import java.util.ArrayList;

class SettingsDownloadCallback implements SettingsManager.SettingsOperationListener {
    final SettingsContentDownloadManager downloadManager;
    final SettingsBase base;
    SettingsDownloadCallback(final SettingsContentDownloadManager downloadManager,
                             final SettingsBase aSetting) {
        this.downloadManager = downloadManager;
        base = aSetting;
    }

    @Override
    public final void onStatusList(final ArrayList<SettingsRequestStatus> statusList) {}

    @Override
    public final void onError(final int error) {
        downloadManager.processPendingDownloads(true);
    }

    @Override
    public final void onResult(final Bundle result) {
        if (base instanceof Application) {
            downloadManager.restoreListener.onApplicationRestored();
            if (downloadManager.stopRequested) {
                downloadManager.settingsManager.deleteApplicationIcons(downloadManager.settingsManager.getConfigCn());
            }
        }
        downloadManager.processPendingDownloads(true);
    }

    @Override
    public final void onStart() {}

    @Override
    public final void onFinish() {}
}
