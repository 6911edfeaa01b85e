package com.bridato.syncdrive.android.model.util.sync.settings;

import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.CancelHandler;

/**
 * Cancel handler of a restore backed by a shared one-element flag array. Every poll also calls
 * listener.onStart().
 */
class SettingsRestoreManager$4 implements CancelHandler {
    final SettingsRestoreManager manager;
    final SettingsManager.SettingsOperationListener listener;
    final boolean[] cancelled;

    SettingsRestoreManager$4(SettingsRestoreManager manager, SettingsManager.SettingsOperationListener listener, boolean[] cancelled) {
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
