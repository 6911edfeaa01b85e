/*
 * Reports cancellation from slot 0 of a shared boolean array and calls the listener's onStart on
 * each poll.
 */
package com.bridato.syncdrive.android.model.util.sync.settings;

import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.CancelHandler;

class ListenerCancelHandler implements CancelHandler {

    final SettingsRestoreManager manager;
    final com.bridato.syncdrive.android.model.util.sync.settings.SettingsManager.SettingsOperationListener listener;
    final boolean cancelled[];

    ListenerCancelHandler(final SettingsRestoreManager manager,
            final com.bridato.syncdrive.android.model.util.sync.settings.SettingsManager.SettingsOperationListener listener,
            final boolean cancelled[]) {
        super();
        this.manager = manager;
        this.listener = listener;
        this.cancelled = cancelled;
    }

    @Override
    public final boolean isCancelled() {
        // onStart runs before the flag is read, once per poll, so a caller polling ten times
        // triggers it ten times whether or not a cancel happened.
        listener.onStart();
        return cancelled[0];
    }
}
