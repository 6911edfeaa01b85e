/*
 * Uploads a local folder's content through a RemoteFileManager on a background FileTask$Task, and
 * lets the upload queue pause, resume and cancel it. start installs the callback and, when no task
 * exists, builds one whose doUpload asks for file nodes, first with the full query and then by the
 * latest status, until a result arrives or the task is cancelled. Before each attempt it blocks
 * while the manager reports isRunning(), and resumeUpload wakes it. ModelException codes become
 * queue reports, queue cancellation or onError calls, while pauseUpload and resumeUpload track
 * paused time for getActiveSeconds.
 */
package com.bridato.syncdrive.android.model.transport;

import android.text.TextUtils;

import com.bridato.syncdrive.android.model.InstrumentationConstants;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFileManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFileManagerFactory;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.FileRequestItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.ItemRepositoryQuery;
import com.bridato.syncdrive.android.model.util.sync.SyncState;
import com.minonia.containers.DescriptionItem;
import com.minonia.storage.file.Status;
import com.minonia.util.Log;

import java.util.List;

public class UploadFileTask extends FileTask<List<FileNode>> implements InstrumentationConstants {
    final ApiConfigManager configManager;
    final RemoteFileManager remoteFileManager;
    final UploadQueue uploadQueue;
    final SyncState syncState;
    /**
     * Start of the open pause in milliseconds, or 0 when there is none; resumeUpload folds it into
     * pausedTime.
     */
    private long pauseStartTime = 0;
    private long bytesSent = 0;

    public UploadFileTask(RemoteFileManagerFactory factory, Log log, ApiConfigManager configManager, UploadQueue uploadQueue,
                          SyncState syncState, boolean isImage, boolean isThumbnailEnabled) {
        super(log);
        this.configManager = configManager;
        // This task is the manager's transport callback, so status, chunk and progress reach this
        // task's FileTask.Callback.
        this.remoteFileManager = factory.create(this, true, isImage, isThumbnailEnabled);
        this.uploadQueue = uploadQueue;
        this.syncState = syncState;
    }

    @Override
    public final void onComplete() {
        // The manager cache is cleared only while a task exists, before super.onComplete cancels
        // and detaches that task.
        if (asyncTask != null) {
            remoteFileManager.clearCache();
        }
        super.onComplete();
    }

    public final void pauseUpload() {
        synchronized (lock) {
            remoteFileManager.clearCache();
            pauseStartTime = System.currentTimeMillis();
        }
    }

    public final long getActiveSeconds() {
        // startTime is stamped by the task's onPreExecute. Example: 65000 ms since the start with
        // 5000 ms paused gives 60. A pause that is still open is not subtracted, and results at or
        // below 0 return 0.
        long seconds = (System.currentTimeMillis() - startTime - pausedTime) / 1000;
        return seconds <= 0 ? 0 : seconds;
    }

    public final long getPausedSeconds() {
        return pausedTime / 1000;
    }

    public final void setBytesSent(long bytesSent) {
        this.bytesSent = bytesSent;
    }

    public final long getBytesSent() {
        return bytesSent;
    }

    public final void resumeUpload() {
        synchronized (lock) {
            // Releases the manager, then notifies the task object, which is the monitor doUpload
            // waits on, so the waiter re-checks isRunning().
            remoteFileManager.release();
            if (pauseStartTime > 0) {
                // Adds a finished pause only once; resetting pauseStartTime to 0 means a repeated
                // resume adds nothing.
                pausedTime += (System.currentTimeMillis() - pauseStartTime);
                pauseStartTime = 0;
            }
            if (asyncTask != null) {
                synchronized (asyncTask) {
                    asyncTask.notify();
                }
            }
        }
    }

    public final boolean isPaused() {
        // Reports the same isRunning() condition that makes doUpload wait before each attempt.
        return remoteFileManager.isRunning();
    }

    public final void cancelUpload() {
        synchronized (lock) {
            remoteFileManager.cancelTasks();
            if (asyncTask != null) {
                // Cancels with interruption and drops the reference, so a later start builds a new
                // task.
                asyncTask.cancel(true);
                asyncTask = null;
            }
        }
    }

    public final void start(final String localFolder, final Object contextObject, final FileTask.Callback<List<FileNode>> callback, final Status status, final String uploadJobId,  final String objectPropertyType)
    {
        synchronized (this.lock)
        {
            // The callback is replaced even when a task already exists; in that case the other
            // arguments go unused and no new task starts.
            this.callback = callback;
            if (this.asyncTask == null)
            {
                this.asyncTask = new FileTask$Task(this, this.log)
                {
                    @Override
                    protected Object doInBackground(Object[] params)
                    {
                        return doUpload();
                    }

                    private List<FileNode> doUpload()
                    {
                        ItemRepositoryQuery query = new ItemRepositoryQuery();
                        query.setRepository(UploadFileTask.this.configManager.getDefaultRepositoryName());
                        FileRequestItem item = new FileRequestItem();
                        item.setPath(localFolder);
                        boolean isManualUpload = true;
                        // Without a DescriptionItem the upload counts as manual, and neither a
                        // file name nor a hidden flag is set.
                        if (contextObject instanceof DescriptionItem)
                        {
                            DescriptionItem descriptionItem = (DescriptionItem) contextObject;
                            if (descriptionItem.isManualUpload())
                            {
                                item.setFileName(descriptionItem.getFileName());
                            }
                            item.setHidden(descriptionItem.isHiddenFile());
                            isManualUpload = descriptionItem.isManualUpload();
                        }
                        // Stored on the task so onStatusChanged from the manager can replace it;
                        // retries pass the latest value to getFileNodesByStatus.
                        UploadFileTask.this.status = status;
                        List<FileNode> result = null;
                        boolean firstAttempt = true;
                        do
                        {
                            if (UploadFileTask.this.remoteFileManager.isRunning())
                            {
                                try
                                {
                                    // Waits on the anonymous task object, which resumeUpload
                                    // notifies through asyncTask. An interrupt leaves the loop
                                    // with result still null.
                                    synchronized (this)
                                    {
                                        while (UploadFileTask.this.remoteFileManager.isRunning())
                                        {
                                            wait();
                                        }
                                    }
                                }
                                catch (InterruptedException e)
                                {
                                    break;
                                }
                            }
                            ModelException ex;
                            try
                            {
                                if (firstAttempt)
                                {
                                    firstAttempt = false;
                                    result = UploadFileTask.this.remoteFileManager.getFileNodes(query, item, UploadFileTask.this.status, uploadJobId, objectPropertyType, isManualUpload);
                                }
                                else
                                {
                                    result = UploadFileTask.this.remoteFileManager.getFileNodesByStatus(UploadFileTask.this.status, isManualUpload);
                                }
                                // In a do-while, continue jumps to the loop condition, so a
                                // non-null result ends the loop and a null one retries.
                                continue;
                            }
                            catch (ModelException e)
                            {
                                ex = e;
                            }

                            if (UploadFileTask.this.configManager.isFlagZ() && ex.getCode().equals("err_paused"))
                            {
                                UploadFileTask.this.uploadQueue.pause(1);
                            }
                            // Reports the failure under this item's key with its own code, then
                            // goes on to the checks below.
                            if ("err_repo_not_found".equals(ex.getCode()) && contextObject instanceof DescriptionItem)
                            {
                                UploadFileTask.this.uploadQueue.reportUploadFailure(UploadQueue.getItemKey((DescriptionItem) contextObject), "2100");
                            }
                            if ("err_cancel_queue".equals(ex.getCode()))
                            {
                                if (contextObject instanceof DescriptionItem)
                                {
                                    UploadFileTask.this.uploadQueue.reportUploadFailure(UploadQueue.getItemKey((DescriptionItem) contextObject), "2310");
                                }
                                // A queue cancellation ends the task with no result and no stored
                                // exception, after the sync state is marked cancelled and the
                                // queue is told.
                                this.exception = null;
                                UploadFileTask.this.syncState.setCancelled(true);
                                UploadFileTask.this.uploadQueue.onQueueCancelled();
                                return null;
                            }
                            if (isCancelled())
                            {
                                this.exception = null;
                                return null;
                            }

                            String message = ex.getMessage();
                            ModelException modelException;
                            // A message containing both err_io and null is reported as
                            // err_sdcard_unmounted, with the original exception kept as the cause.
                            if (!TextUtils.isEmpty(message) && message.indexOf("err_io") != -1 && message.indexOf("null") != -1)
                            {
                                modelException = new ModelException("err_sdcard_unmounted", ex.getMessage(), ex);
                            }
                            else
                            {
                                modelException = ex;
                            }

                            if (!isStopped())
                            {
                                // Uses the possibly remapped code, so an error turned into
                                // err_sdcard_unmounted skips this wait.
                                if ("err_io".equals(modelException.getCode()))
                                {
                                    // give the transport up to 10 seconds to get stopped
                                    for (int n = 0; n < 10; n++)
                                    {
                                        try
                                        {
                                            Thread.sleep(1000);
                                            if (isStopped())
                                            {
                                                break;
                                            }
                                        }
                                        catch (InterruptedException interrupted)
                                        {
                                            break;
                                        }
                                    }
                                }
                                if (!isStopped())
                                {
                                    // Calls the callback passed to this start call, which the
                                    // closure captured, not whatever this.callback holds later. If
                                    // onError returns false, the error is kept for onPostExecute.
                                    // If it returns true and transfers are still not stopped, the
                                    // task ends without an error. If they stopped in the meantime,
                                    // the loop waits and retries.
                                    if (!callback.onError(modelException))
                                    {
                                        this.exception = modelException;
                                        return null;
                                    }
                                    if (!isStopped())
                                    {
                                        this.exception = null;
                                        return null;
                                    }
                                }
                            }
                            else if (UploadFileTask.this.configManager.isFlagZ() && modelException.getCode().equals("err_paused")
                                    && UploadFileTask.this.uploadQueue.isResumable())
                            {
                                // While stopped, an err_paused with the flag set resumes a
                                // resumable queue; the loop then goes round to wait on the manager
                                // and retry.
                                UploadFileTask.this.uploadQueue.resumeQueue();
                            }
                        }
                        while (result == null && !isCancelled());

                        if (result != null)
                        {
                            // The queue is told only when file nodes came back; a null after
                            // cancellation or an interrupt skips this.
                            UploadFileTask.this.uploadQueue.onUploadCompleted();
                        }
                        this.exception = null;
                        return result;
                    }

                    private boolean isStopped()
                    {
                        // Stopped means the manager reports isRunning() or the queue has any pause
                        // reason set.
                        return UploadFileTask.this.remoteFileManager.isRunning() || UploadFileTask.this.uploadQueue.getPauseFlags() != 0;
                    }
                };
                this.asyncTask.execute(new Void[0]);
            }
            return;
        }
    }
}
