package com.bridato.syncdrive.android.model.util.sync.settings;

import java.util.concurrent.Callable;

/**
 * Restores the downloaded settings. Like the backup by name, it starts a connection to the
 * transfer service only if none exists and none is under way; the connecting flag is set first to
 * block a second attempt.
 */
class SettingsRestoreManager$11 implements Callable<Object> {
    final SettingsRestoreManager manager;
    final SettingsManager.SettingsOperationListener listener;

    SettingsRestoreManager$11(SettingsRestoreManager manager, SettingsManager.SettingsOperationListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public Object call() {
        if (this.manager.serviceConnection == null && !this.manager.connecting) {
            this.manager.connecting = true;
        }
        return true;
    }
}
