package com.bridato.syncdrive.android.model.util.sync.settings;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud.CloudFile;

import java.util.concurrent.Callable;

/**
 * Restores one settings file. Like the backup by name, it starts a connection to the transfer
 * service only if none exists and none is under way; the connecting flag is set first to block a
 * second attempt.
 */
class SettingsRestoreManager$5 implements Callable<Object> {
    final SettingsRestoreManager manager;
    final SettingsManager.SettingsOperationListener listener;
    final CloudFile file;

    SettingsRestoreManager$5(SettingsRestoreManager manager, SettingsManager.SettingsOperationListener listener, CloudFile file) {
        this.manager = manager;
        this.listener = listener;
        this.file = file;
    }

    @Override
    public Object call() {
        if (this.manager.serviceConnection == null && !this.manager.connecting) {
            this.manager.connecting = true;
        }
        return true;
    }
}
