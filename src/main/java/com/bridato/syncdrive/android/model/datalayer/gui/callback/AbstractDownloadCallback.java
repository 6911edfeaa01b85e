/*
 * Base for download callbacks whose cancellation follows a stored background task. cancel asks
 * that task to stop without interrupting it. isCancelled reports the task's own flag, or false
 * until setTask has been called. Every event hook is an empty default and onError returns false,
 * so a subclass overrides only the events it needs.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.callback;

import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.util.Log;

public abstract class AbstractDownloadCallback<T> implements DownloadCallback<T> {

   private com.bridato.syncdrive.android.model.util.AsyncTask task;

    protected final Log log;

    protected AbstractDownloadCallback(Log log) {
        this.log = log;
    }

    @Override
    public void cancel() {
        if (task != null) {
            task.cancel(false);
        }
    }

    @Override
    public final boolean isCancelled() {
        if (task != null) {
            return task.isCancelled();
        }
        return false;
    }

    @Override
    public final void setTask(com.bridato.syncdrive.android.model.util.AsyncTask task) {
        this.task = task;
    }

    public void onStatusChanged(boolean status, long availableSpace, int percentage){

    }

    public void onProgressUpdate(long sourceId, long cloudId, long totalSize, long itemSize, int resourceType, int type){

    }

    public void onMessage(String msg){

    }

    public void onStart(){

    }

    /**
     * Final with an empty body, so subclasses cannot override it and integer progress calls have
     * no effect here.
     */
    @Override
    public final void onProgress(int progress) {

    }

    @Override
    public boolean onError(Exception e) {
        return false;
    }

    @Override
    public void onResult(T result) {

    }

    /** The downloaded result, told by the queue that ran the download. */
    public void onSuccess(T result) {
    }
}
