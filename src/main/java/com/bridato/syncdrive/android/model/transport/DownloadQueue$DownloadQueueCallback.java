/*
 * Turns the events of the running download for the head of DownloadQueue's task queue into moves
 * of that queue. A finished file is recorded in the hashtable and reported to the head task's
 * callback. It goes to the media scanner unless it was fetched for offline use, and then the queue
 * is advanced. Progress is forwarded together with the queue-wide counters, and errors decide
 * between advancing, cancelling everything or staying on the task. It works on the queue's package
 * fields directly, and each method finds the current task with taskQueue.peek().
 */
package com.bridato.syncdrive.android.model.transport;

import android.media.MediaScannerConnection;

import com.bridato.syncdrive.android.model.ModelException;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractDownloadCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.TransportCallback;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.storage.file.Status;
import com.minonia.util.Log;

class DownloadQueue$DownloadQueueCallback extends AbstractDownloadCallback implements FileTask.Callback {
    final DownloadQueue downloadQueue;

    @Override
    public final void onResult(Object result) {
        Path path = (Path) result;
        // Clear the per-file counters first, so getProgressBytes does not count the finished file
        // on top of the size that advanceQueue adds to completedBytes.
        this.downloadQueue.currentBytesTransferred = 0L;
        this.downloadQueue.currentFileSize = 0L;
        // After cancelAll or finishQueue the flag is false, so a late result is dropped and the
        // queue does not move.
        if(this.downloadQueue.isDownloading()) {
            DownloadQueue.DownloadQueuedTask task = this.downloadQueue.taskQueue.peek();
            if(task != null) {
                task.itemQuery.getDescriptionItem();
                this.downloadQueue.hashtableProvider.get().insertFile(path.toString());
                task.callback.onSuccess(path);
                if (!task.itemQuery.isDownloadForOffline()) {
                    // A null MIME type lets the scanner infer the type from the file extension.
                    MediaScannerConnection.scanFile(downloadQueue.context, new String[]{path.getPath()}, new String[]{null}, downloadQueue.mediaScanListener);
                }
            }

            // Advances even when no head task was found.
            this.downloadQueue.advanceQueue();
        }

    }

    @Override
    public final void onStatusChanged(Status status) {
        // A negative total is reported as an I/O error, and a zero total is ignored.
        if(status.getTotalBytes() < 0L) {
            this.onError(new ModelException("err_io"));
        } else if(status.getTotalBytes() != 0L && this.downloadQueue.isDownloading()) {
            this.downloadQueue.currentBytesTransferred = status.getBytesTransferred();
            this.downloadQueue.currentTotalBytes = status.getTotalBytes();
            // Arguments are the file's bytes done and total, then the bytes done across the queue,
            // bytes queued, files done and files queued.
            this.downloadQueue.taskQueue.peek().callback.onProgressUpdate(status.getBytesTransferred(), status.getTotalBytes(), this.downloadQueue.getProgressBytes(), this.downloadQueue.queuedBytes, this.downloadQueue.completedCount, this.downloadQueue.queuedDownloads);
        }
    }

    @Override
    public final void onChunk(TransportCallback.ChunkRef chunkRef) {

    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final boolean onError(Exception e) {
        // When no batch is running, any error except the virus one just moves the queue on and
        // counts as handled.
        if (!this.downloadQueue.isDownloading() && !(e instanceof ModelException && "err_permissions_virus"
                .equals(((ModelException) e).getCode()))) {
            this.downloadQueue.advanceQueue();
            return true;
        } else {
            boolean noSpace = e instanceof ModelException && "err_no_space_on_device".equals(
                    ((ModelException) e).getCode());
            DownloadQueue.DownloadQueuedTask task = this.downloadQueue.taskQueue.peek();
            if (noSpace) {
                // Out of space stops the whole batch before the head's callback hears of it, and
                // the queue is not advanced afterwards.
                this.downloadQueue.cancelAll();
            }

            // Returns true only on the paths that advance for a virus error the callback accepted;
            // another accepted error returns false without advancing.
            if (task != null && task.callback.onError(e)) {
                if (e instanceof ModelException && "err_permissions_virus"
                        .equals(((ModelException) e).getCode())) {
                    this.downloadQueue.advanceQueue();
                } else {
                    return false;
                }
            } else {
                // Declined errors, or errors with no head task, skip the task unless the device is
                // out of space.
                if (!noSpace) {
                    this.downloadQueue.advanceQueue();
                }

                return false;
            }

            return true;
        }
    }

    @Override
    public final void cancel() {
        // Cancels this callback's own task, then the head's callback, then records the
        // cancellation through the instrumentation manager.
        super.cancel();
        DownloadQueue.DownloadQueuedTask task = this.downloadQueue.taskQueue.peek();
        if(task != null) {
            task.callback.cancel();
        }

        this.downloadQueue.syncUtils.mInstrumentationManager.sendAction("RestoreCancelled");
    }


    @Override
    public final void onStarted(AsyncTask task) {
        // Keeps the running task on the base callback.
        this.setTask(task);
    }

    public final void onLoaded(Object result) {
    }

    DownloadQueue$DownloadQueueCallback(DownloadQueue downloadQueue, Log log) {
        super(log);
        this.downloadQueue = downloadQueue;
    }
}
