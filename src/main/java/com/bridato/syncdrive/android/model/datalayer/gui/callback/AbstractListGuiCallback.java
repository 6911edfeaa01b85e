/*
 * Base for list-loading callbacks that keeps its own volatile cancelled flag instead of reading a
 * task's state. cancel sets the flag and asks each stored task that is present to stop without
 * interruption. The flag stays set until clearCancelled, so a reused callback must call that
 * before its next load or it will still read as cancelled.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.callback;

import android.content.Context;

import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.util.Log;

public abstract class AbstractListGuiCallback<T> implements ListGuiCallback<T> {

   private com.bridato.syncdrive.android.model.util.AsyncTask task;
    private com.bridato.syncdrive.android.model.util.AsyncTask refreshTask;

    /**
     * Volatile so a cancel made on one thread is seen by another thread that polls isCancelled.
     */
    private volatile boolean cancelled = false;

    private final Log log;

    protected boolean ready = false;

    Context context;

    protected AbstractListGuiCallback(Log log) {
        this.log = log;
    }

    @Override
    public final void cancel() {
        Object[] logArgs = { task, refreshTask };
        cancelled = true;
        if (task != null) {
            task.cancel(false);
        }
        if (refreshTask != null) {
            refreshTask.cancel(false);
        }
    }

    public final void clearCancelled() {
        cancelled = false;
    }

    @Override
    public final boolean isCancelled() {
        return cancelled;
    }

    @Override
    public final void setTask(com.bridato.syncdrive.android.model.util.AsyncTask backgroundTask) {
        this.task = backgroundTask;
    }

    @Override
    public void onError(Exception e) {
    }

    /**
     * Null until this is called, so getContext returns null before then.
     */
    public final void setContext(Context context) {
        this.context = context;
    }

    public final Context getContext() {
        return context;
    }
}
