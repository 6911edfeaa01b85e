package com.bridato.syncdrive.android.model.util.sync.settings;

import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.CancelHandler;

/**
 * Cancel handler backed by a shared one-element flag array. Every poll also calls
 * listener.onStart().
 */
class SettingsBackupManager$4 implements CancelHandler {
    final SettingsBackupManager manager;
    final SettingsManager.SettingsOperationListener listener;
    final boolean[] cancelled;
    
    SettingsBackupManager$4(SettingsBackupManager manager, SettingsManager.SettingsOperationListener listener, boolean[] cancelled) {
        super();
        this.manager = manager;
        this.listener = listener;
        this.cancelled = cancelled;
    }

    @Override
    public final boolean isCancelled() {
        this.listener.onStart();
        return this.cancelled[0];
    }
}
