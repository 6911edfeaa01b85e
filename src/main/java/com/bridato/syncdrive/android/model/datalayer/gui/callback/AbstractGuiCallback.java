package com.bridato.syncdrive.android.model.datalayer.gui.callback;

import com.bridato.syncdrive.android.model.util.AsyncTask;

/**
 * GuiCallback that keeps its task, so that cancel() cancels the task; results and errors are
 * ignored unless a subclass overrides them.
 */
public abstract class AbstractGuiCallback<T> implements GuiCallback<T> {

    private AsyncTask task;

    private volatile boolean cancelled;

    @Override
    public void onSuccess(T result) {
    }

    @Override
    public boolean onError(Exception e) {
        return false;
    }

    @Override
    public void setTask(AsyncTask task) {
        this.task = task;
    }

    @Override
    public boolean isCancelled() {
        return cancelled || (task != null && task.isCancelled());
    }

    @Override
    public void cancel() {
        cancelled = true;
        if (task != null) {
            task.cancel(false);
        }
    }
}
