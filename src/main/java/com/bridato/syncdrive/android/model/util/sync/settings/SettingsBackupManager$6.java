package com.bridato.syncdrive.android.model.util.sync.settings;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Future whose cancel sets the shared flag before delegating. Cancel handlers polling the flag see
 * the cancel even when the task is not interrupted.
 */
class SettingsBackupManager$6 extends FutureTask<Boolean> {
    final SettingsBackupManager manager;
    final boolean[] cancelled;
    final SettingsManager.SettingsOperationListener listener;
    
    SettingsBackupManager$6(SettingsBackupManager manager, Callable callable, boolean[] cancelled, SettingsManager.SettingsOperationListener listener) {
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
