/*
 * Reports the outcome of the final settings backup to SyncUtils and, when notifyOnFinish is set,
 * to a SyncListener. SettingsUploadTask creates one once its upload queue is empty and passes it
 * to startBackup. It also calls onError(7) on it directly if waiting for that task is interrupted
 * or fails. Each callback updates the backup mark before it notifies the listener.
 */
package com.bridato.syncdrive.android.model.util.sync.settings;

import android.os.Bundle;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.application.SyncListener;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.model.util.sync.settings.request.SettingsRequestStatus;

import java.util.ArrayList;

class SettingsBackupCallback implements SettingsManager.SettingsOperationListener {
    final SettingsContentUploadManager uploadManager;
    final SyncUtils syncUtils;
    /**
     * When false, the callbacks only update the backup mark in syncUtils and syncListener is never
     * called.
     */
    final boolean notifyOnFinish;
    final SyncListener syncListener;

    SettingsBackupCallback(final SettingsContentUploadManager uploadManager,
                           final SyncUtils syncUtils,
                           final boolean notifyOnFinish,
                           final SyncListener syncListener) {
        this.uploadManager = uploadManager;
        this.syncUtils = syncUtils;
        this.notifyOnFinish = notifyOnFinish;
        this.syncListener = syncListener;
    }

    @Override
    public final void onError(final int errorCode) {
        // Error, status list and start mark the settings backup failed. Only onFinish marks it
        // completed, as happens when there are no settings to back up.
        syncUtils.markSettingsBackupFailed();
        if (notifyOnFinish) {
            syncListener.onStepFinished(errorCode);
        }
    }


    /**
     * The result bundle is ignored; the outcome arrives only through the other callbacks.
     */
    @Override
    public final void onResult(final Bundle result) {
    }

    @Override
    public final void onStatusList(final ArrayList<SettingsRequestStatus> statusArray) {
        // Joins the non-empty details of the non-null entries, each followed by a period and a
        // space: details Quota and Timeout give "Quota. Timeout. ". An empty list still sends an
        // empty message, and statusArray itself must not be null.
        syncUtils.markSettingsBackupFailed();
        StringBuilder message = new StringBuilder();

        if (!statusArray.isEmpty()) {
            for (int i = 0; i < statusArray.size(); i++) {
                final SettingsRequestStatus status = statusArray.get(i);
                if (status != null && !TextUtils.isEmpty(status.getDetails())) {
                    message.append(status.getDetails());
                    message.append(". ");
                }
            }
        }
        if (notifyOnFinish) {
            syncListener.onSyncMessage(message.toString());
        }
    }

    @Override
    public final void onStart() {
        syncUtils.markSettingsBackupFailed();
        if (notifyOnFinish) {
            syncListener.onSyncResume();
        }
    }

    @Override
    public final void onFinish() {
        syncUtils.markSettingsBackupCompleted();
        if (notifyOnFinish) {
            syncListener.onSyncStop();
        }
    }
}
