/*
 * Base for upload callbacks whose cancellation follows the stored background task. cancel asks the
 * task to stop without interrupting it, and isCancelled is true only when a task is set and
 * reports itself cancelled. The hooks for success, status, progress, per-item result, chunk,
 * retry, finish and completion are empty defaults, and onError returns false, so subclasses
 * override only the events they handle.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.callback;

import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.containers.DescriptionItem;
import com.minonia.storage.file.Status;
import com.minonia.util.Log;

/**
 * Upload callback abstract implementation
 */
public abstract class AbstractUploadCallback<T> implements UploadCallback<T> {

   private com.bridato.syncdrive.android.model.util.AsyncTask task;

    private final Log log;

    protected AbstractUploadCallback(Log log) {
        this.log = log;
    }

    @Override
    public boolean onError(Exception e) {
        return false;
    }

    @Override
    public void cancel() {
        if (task != null) {
            task.cancel(false);
        }
    }

    @Override
    public final boolean isCancelled() {
        // False while no task has been set, so a callback used before setTask never reads as
        // cancelled, even after cancel was called.
        boolean cancelled = (task != null && task.isCancelled());
        Object[] logArgs = { cancelled };
        return cancelled;
    }

    @Override
    public final void setTask(com.bridato.syncdrive.android.model.util.AsyncTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(T object) {

    }

    public void onStatusChanged(boolean networkStatus){

    }
    public void onProgressUpdate(long uploadSize, long sourceId, long cloudId, long totalSize, int resourceType, int type){

    }
    public void onItemResult(boolean status, DescriptionItem description, String note){

    }
    public void onStart() {

    }

    /** The transfer status of the current file. */
    public void onStatusUpdate(Status status) {
    }

    /** A chunk of the current file was sent. */
    public void onChunk(TransportCallback.ChunkRef chunk) {
    }

    /** The transfer is tried again, after the given result. */
    public void onRetry(int result) {
    }


     public void onFinish(){

    }

    @Override
    public void onComplete() {

    }


}
