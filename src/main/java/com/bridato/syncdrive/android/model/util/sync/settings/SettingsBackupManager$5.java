package com.bridato.syncdrive.android.model.util.sync.settings;

import java.util.concurrent.Callable;

/**
 * Starts a connection only if none exists and none is under way. The connecting flag is set first
 * to block a second attempt.
 */
class SettingsBackupManager$5 implements Callable<Object> {
    final SettingsBackupManager manager;
    final SettingsManager.SettingsOperationListener listener;
    final String value;
    
    SettingsBackupManager$5(SettingsBackupManager manager, SettingsManager.SettingsOperationListener listener, String value) {
        super();
        this.manager = manager;
        this.listener = listener;
        this.value = value;
    }

    @Override
    public Object call() {
        if (this.manager.serviceConnection == null && !this.manager.connecting) {
            this.manager.connecting = true;
            new SettingsBackupManager$7(this.manager, this.listener, this.value);
        }
        return true;
    }
}
