/*
 * Holds the shared sync flags (cancelled, active, finished) and up to two running FutureTasks,
 * with every accessor synchronized on the instance. Cancelling mirrors the flag into
 * HashtableWrapper and interrupt-cancels and forgets both registered tasks, so a task must be
 * registered through setTask or setSecondaryTask before the cancel for it to be stopped.
 */
package com.bridato.syncdrive.android.model.util.sync;

import com.bridato.syncdrive.android.model.util.HashtableWrapper;
import com.minonia.util.Log;

import java.util.concurrent.FutureTask;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class SyncState {
    private final Provider<HashtableWrapper> hashtableWrapperProvider;
    private final Log log;
    private boolean cancelled;
    private boolean active;
    private boolean finished;
    private FutureTask<Boolean> task;
    private FutureTask<Boolean> secondaryTask;

    @Inject
    public SyncState(Provider<HashtableWrapper> hashtableWrapperProvider,
                     Log log) {
        this.hashtableWrapperProvider = hashtableWrapperProvider;
        this.log = log;
    }

    public final synchronized boolean isCancelled() {
        return cancelled;
    }

    public final synchronized boolean isActive() {
        return active;
    }

    public final synchronized void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Setting false only updates the flags; a task registered after a cancel is not stopped until
     * setCancelled(true) is called again.
     */
    public final synchronized void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
        hashtableWrapperProvider.get().setCancelled(cancelled);
        if (cancelled && task != null) {
            task.cancel(true);
            task = null;
        }
        if (cancelled && secondaryTask != null) {
            secondaryTask.cancel(true);
            secondaryTask = null;
        }
    }

    public final synchronized void setTask(FutureTask<Boolean> task) {
        this.task = task;
    }

    public final synchronized void setSecondaryTask(FutureTask<Boolean> secondaryTask) {
        this.secondaryTask = secondaryTask;
    }

    public final synchronized void setFinished(boolean done) {
        finished = done;
    }

    public final synchronized boolean isFinished() {
        return finished;
    }
}
