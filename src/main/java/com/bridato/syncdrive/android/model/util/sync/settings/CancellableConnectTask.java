/*
 * Wraps a callable in a future whose cancel also records the cancel in a shared one-element flag
 * array and notifies the listener. Cancel handlers built on the same array then see the cancel
 * even when the running task is not interrupted.
 */
package com.bridato.syncdrive.android.model.util.sync.settings;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

class CancellableConnectTask extends FutureTask<Boolean> {

    final SettingsRestoreManager manager;
    final boolean cancelled[];
    final com.bridato.syncdrive.android.model.util.sync.settings.SettingsManager.SettingsOperationListener listener;

    @SuppressWarnings("unchecked")
    CancellableConnectTask(final SettingsRestoreManager manager, Callable callable,
            final boolean cancelled[],
            final com.bridato.syncdrive.android.model.util.sync.settings.SettingsManager.SettingsOperationListener listener) {
        super(callable);
        this.manager = manager;
        this.cancelled = cancelled;
        this.listener = listener;
    }

    public boolean cancel(final boolean flag) {
        // The flag is set and onStart runs even when super.cancel returns false because the task
        // already finished.
        cancelled[0] = true;
        listener.onStart();
        return super.cancel(flag);
    }
}
