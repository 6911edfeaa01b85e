/*
 * Tracks a batch of uploads that share one AtomicInteger countdown, so the listener hears a single
 * success only after the last file finishes. Each SDK callback also reports into the helper's
 * progress tracker: onStart adds an entry, onProgress sends transferred and total counts, and
 * onEnd or onError sends an END item for the same operation id. Progress and outcomes reach the
 * listener through the helper's post methods as codes 5 and 4, which the handler turns into
 * listener calls. Only the callback whose decrement brings the counter to zero posts the final
 * outcome, so the counter's starting value decides how many completions the batch waits for.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import com.bridato.syncdrive.android.ui.util.groupspacehelper.OperationType;
import com.bridato.syncdrive.android.ui.util.groupspacehelper.ProgressItem;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager.IPDFileStorageCallback;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;
import com.minonia.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

class CloudSdkHelper$BatchUploadCallback implements IPDFileStorageCallback
{
    final IPDRepositoryKey repositoryKey;
    final CloudSdkHelper.SDKListenerUploadDownload listener;
    final CloudSdkHelper helper;
    /**
     * Decremented once for each finished or failed file. Example: starting at 3, the third
     * completion takes it to 0 and marks the batch's last event.
     */
    final AtomicInteger remainingCounter;
    
    CloudSdkHelper$BatchUploadCallback(final CloudSdkHelper helper, final CloudSdkHelper.SDKListenerUploadDownload listener, final AtomicInteger remainingCounter, final IPDRepositoryKey repositoryKey) {
        this.helper = helper;
        this.listener = listener;
        this.remainingCounter = remainingCounter;
        this.repositoryKey = repositoryKey;
    }
    
    @Override
    public void onEnd(final String operationId, final IPDFileItem ipdItem) {
        final IPDFileItem ipdFileItem = ipdItem;
        // The END item is sent before the counter is checked, so the tracker closes this operation
        // whether or not it was the last in the batch.
        this.helper.mHelper.updateProgress(new ProgressItem(operationId, OperationType.END));
        final Log mLog = this.helper.mLog;
        final String tag = CloudSdkHelper.TAG;
        new StringBuilder("upload - finished, operationId = ").append(operationId).append(" for file = ").append(ipdFileItem.getKey());
        // Only the completion that reaches zero posts success (arg 0) and the groupspace change
        // for the repository key; earlier completions only close their tracker entry.
        if (this.remainingCounter.decrementAndGet() == 0) {
            CloudSdkHelper.postUploadDownloadResult(this.helper, 4, 0, this.listener);
            CloudSdkHelper.notifyGroupspaceChanged(this.helper, this.repositoryKey);
        }
    }
    
    @Override
    public void onError(final String operationId, final IPDFileKey ipdKey, final PDStorageManagerException ex) {
        final IPDFileKey ipdFileKey = ipdKey;
        final Log mLog = this.helper.mLog;
        final String tag = CloudSdkHelper.TAG;
        new StringBuilder("upload - error, operationId = ").append(operationId).append(" for file = ").append(ipdFileKey).append(" = ").append(ex);
        // A failure counts toward the batch too. Example: counter 3, two onEnd calls leave 1, then
        // this onError takes it to 0, so the batch ends with an error post and no success post or
        // groupspace change notice.
        final boolean isLast = this.remainingCounter.decrementAndGet() == 0;
        // Every failure posts an error with arg 1; a failure that is not the last posts it before
        // its tracker entry is closed.
        if (!isLast) {
            CloudSdkHelper.postUploadDownloadError(this.helper, 4, 1, this.listener, ex);
        }
        this.helper.mHelper.updateProgress(new ProgressItem(operationId, OperationType.END));
        // The last failure closes its tracker entry first and posts the error afterwards.
        if (isLast) {
            CloudSdkHelper.postUploadDownloadError(this.helper, 4, 1, this.listener, ex);
        }
    }
    
    @Override
    public void onProgress(final String operationId, final IPDFileKey ipdKey, final IPDStorageProgressInfo ipdStorageProgressInfo) {
        final IPDFileKey ipdFileKey = ipdKey;
        // Sends the tracker the raw transferred and total counts for this operation id; the same
        // pair is then posted to the listener under code 5.
        this.helper.mHelper.updateProgress(new ProgressItem(operationId, ipdStorageProgressInfo.getTransferred(), ipdStorageProgressInfo.getTotal()));
        final Log mLog = this.helper.mLog;
        final String tag = CloudSdkHelper.TAG;
        new StringBuilder("upload - progress, operationId = ").append(operationId).append(" for file = ").append(ipdFileKey).append(", progress = ").append(ipdStorageProgressInfo);
        CloudSdkHelper.postProgress(this.helper, 5, ipdStorageProgressInfo.getTransferred(), ipdStorageProgressInfo.getTotal(), this.listener);
    }
    
    @Override
    public void onStart(final String operationId, final IPDFileKey ipdKey) {
        final IPDFileKey ipdFileKey = ipdKey;
        // Uses addProgress rather than updateProgress, creating a START item; later progress and
        // END items are sent with the same operation id.
        this.helper.mHelper.addProgress(new ProgressItem(operationId, OperationType.START));
        final Log mLog = this.helper.mLog;
        final String tag = CloudSdkHelper.TAG;
        new StringBuilder("upload - started, operationId = ").append(operationId).append(" for file = ").append(ipdFileKey);
    }
}
