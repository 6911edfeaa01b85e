package com.bridato.syncdrive.android.model.util.sync.settings;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Restore future whose cancel sets the shared flag before delegating, so cancel handlers polling
 * the flag see the cancel even when the task is not interrupted.
 */
class SettingsRestoreManager$12 extends FutureTask<Boolean> {
    final SettingsRestoreManager manager;
    final boolean[] cancelled;
    final SettingsManager.SettingsOperationListener listener;

    SettingsRestoreManager$12(SettingsRestoreManager manager, Callable callable, boolean[] cancelled, SettingsManager.SettingsOperationListener listener) {
        super(callable);
        this.manager = manager;
        this.cancelled = cancelled;
        this.listener = listener;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        this.cancelled[0] = true;
        this.listener.onStart();
        return super.cancel(mayInterruptIfRunning);
    }
}
