package com.bridato.syncdrive.android.model.util.sync.settings;

import android.os.Bundle;

import com.bridato.syncdrive.android.model.util.sync.settings.request.SettingsRequestStatus;

import java.util.ArrayList;

/**
 * Adapts operation callbacks to the restore-action listener. onStart and onError report failure,
 * and every other callback reports completion.
 */
class SettingsManager$2 implements SettingsManager.SettingsOperationListener {
    final SettingsManager manager;
    final SettingsContentDownloadManager.IRestoreSettingsActionListener serviceListener;
    
    SettingsManager$2(SettingsManager manager, SettingsContentDownloadManager.IRestoreSettingsActionListener serviceListener) {
        this.manager = manager;
        this.serviceListener = serviceListener;
    }
    
    @Override
    public final void onStatusList(ArrayList<SettingsRequestStatus> statuses) {
        this.serviceListener.onRestoreCompleted();
    }
    
    @Override
    public final void onStart() {
        this.serviceListener.onRestoreFailed();
    }
    
    @Override
    public final void onResult(Bundle data) {
        // On a result, completion is reported first. Only after that are the backup and restore
        // settings folders cleared.
        this.serviceListener.onRestoreCompleted();
        this.manager.clearSettingsFolders();
    }
    
    @Override
    public final void onFinish() {
        this.serviceListener.onRestoreCompleted();
    }
    
    @Override
    public final void onError(int failureCode) {
        this.serviceListener.onRestoreFailed();
    }
}
