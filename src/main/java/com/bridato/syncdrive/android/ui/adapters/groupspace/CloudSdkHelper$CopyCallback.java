/*
 * Relays a repository copy operation's SDK events to an upload/download listener through the
 * helper's message posts. Progress is posted as code 23 and the final outcome as code 22, with arg
 * 0 for success and 1 for failure; the handler turns these into onProgress, onSuccess or onError.
 * Only a successful end also notifies the helper that the repository's groupspace changed.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;
import com.minonia.util.Log;

class CloudSdkHelper$CopyCallback implements IPDStorageCallback
{
    final IPDRepositoryKey repositoryKey;
    final CloudSdkHelper.SDKListenerUploadDownload downloadListener;
    final CloudSdkHelper helper;
    
    CloudSdkHelper$CopyCallback(final CloudSdkHelper helper, final CloudSdkHelper.SDKListenerUploadDownload downloadListener, final IPDRepositoryKey repositoryKey) {
        this.helper = helper;
        this.downloadListener = downloadListener;
        this.repositoryKey = repositoryKey;
    }
    
    @Override
    public void onEnd(final String operationId, final IPDItem ipdItem) {
        final Log mLog = this.helper.mLog;
        final String tag = CloudSdkHelper.TAG;
        new StringBuilder("copy - finished, operationId = ").append(operationId);
        // Posts success with arg 0; the handler handles code 22 in the same branch as upload
        // results.
        CloudSdkHelper.postUploadDownloadResult(this.helper, 22, 0, this.downloadListener);
        // Only this path calls notifyGroupspaceChanged, so after an error the repository key given
        // at construction is never used.
        CloudSdkHelper.notifyGroupspaceChanged(this.helper, this.repositoryKey);
    }
    
    @Override
    public void onError(final String operationId, final IPDKey ipdKey, final PDStorageManagerException ex) {
        final Log mLog = this.helper.mLog;
        final String tag = CloudSdkHelper.TAG;
        new StringBuilder("copy - error, operationId = ").append(operationId).append(" = ").append(ex);
        // Failure posts the exception with arg 1 under the same code as success, and the handler
        // passes it to the listener's onError.
        CloudSdkHelper.postUploadDownloadError(this.helper, 22, 1, this.downloadListener, ex);
    }
    
    @Override
    public void onProgress(final String operationId, final IPDKey ipdKey, final IPDStorageProgressInfo ipdStorageProgressInfo) {
        final Log mLog = this.helper.mLog;
        final String tag = CloudSdkHelper.TAG;
        new StringBuilder("copy - progress, operationId = ").append(operationId).append(", progress = ").append(ipdStorageProgressInfo);
        // Each SDK progress event becomes its own Handler message carrying the transferred and
        // total counts.
        CloudSdkHelper.postProgress(this.helper, 23, ipdStorageProgressInfo.getTransferred(), ipdStorageProgressInfo.getTotal(), this.downloadListener);
    }
    
    @Override
    public void onStart(final String operationId, final IPDKey ipdKey) {
        // The key is cast to IPDFolderKey, so a start event whose key has another type throws
        // ClassCastException inside this callback.
        final IPDFolderKey ipdFolderKey = (IPDFolderKey)ipdKey;
        final Log mLog = this.helper.mLog;
        final String tag = CloudSdkHelper.TAG;
        new StringBuilder("copy - started, operationId = ").append(operationId).append(" for file = ").append(ipdFolderKey);
    }
}
