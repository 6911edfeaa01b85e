package com.bridato.syncdrive.android.model.util.sync.settings;

import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.CancelHandler;

/**
 * Cancel handler backed by a shared flag. Every poll also calls listener.onStart().
 */
class SettingsBackupManager$1 implements CancelHandler {
    final SettingsBackupManager manager;
    final SettingsManager.SettingsOperationListener listener;
    /**
     * A one-element array, so another object holding the same array can set the flag.
     */
    final boolean[] cancelled;
    
    SettingsBackupManager$1(SettingsBackupManager manager, SettingsManager.SettingsOperationListener listener, boolean[] cancelled) {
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
