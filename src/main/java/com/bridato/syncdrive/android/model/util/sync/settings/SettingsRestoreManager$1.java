package com.bridato.syncdrive.android.model.util.sync.settings;

import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.CancelHandler;

/**
 * Cancel handler of a restore backed by a shared one-element flag array.
 */
class SettingsRestoreManager$1 implements CancelHandler {
    final SettingsRestoreManager manager;
    final boolean[] cancelled;

    SettingsRestoreManager$1(SettingsRestoreManager manager, boolean[] cancelled) {
        this.manager = manager;
        this.cancelled = cancelled;
    }

    @Override
    public final boolean isCancelled() {
        return this.cancelled[0];
    }
}
