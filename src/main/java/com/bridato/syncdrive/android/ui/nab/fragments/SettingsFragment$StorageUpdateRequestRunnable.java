/*
 * Requests a storage meter refresh when StorageMeterTask's last update is old enough;
 * SettingsFragment runs it from onStart and onResume.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.StorageMeterTask;

final class SettingsFragment$StorageUpdateRequestRunnable implements Runnable {

    final SettingsFragment fragment;

    SettingsFragment$StorageUpdateRequestRunnable(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public void run() {
        long lastStorageUpdate = StorageMeterTask.getLastUpdateTime();
        long currentTimestamp = System.currentTimeMillis();

        // Request a new storage meter update at most once a minute
        if (currentTimestamp - lastStorageUpdate >= 60000L) {
            fragment.mStorageMeterTaskFactory.create(null).execute();
        }
    }
}
