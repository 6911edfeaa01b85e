/*
 * Relays one file upload's SDK events to an upload/download listener through the helper's message
 * posts. Progress is posted as code 5 with transferred and total counts, and the outcome as code 4
 * with arg 0 on success or 1 on failure; the handler turns these into onProgress, onSuccess or
 * onError. Each successful end also notifies the helper that the repository's groupspace changed.
 * No countdown or progress tracker entries are kept, so every end or error is reported to the
 * listener on its own.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager.IPDFileStorageCallback;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;
import com.minonia.util.Log;

class CloudSdkHelper$UploadCallback implements IPDFileStorageCallback
{
    IPDRepositoryKey repositoryKey;
    CloudSdkHelper.SDKListenerUploadDownload listener;
    CloudSdkHelper helper;
    
    CloudSdkHelper$UploadCallback(final CloudSdkHelper helper, final CloudSdkHelper.SDKListenerUploadDownload listener, final IPDRepositoryKey repositoryKey) {
        this.helper = helper;
        this.listener = listener;
        this.repositoryKey = repositoryKey;
    }
    
    @Override
    public void onEnd(final String operationId, final IPDFileItem ipdItem) {
        // The item's key is read for the log text, so a null item throws here.
        final IPDFileItem ipdFileItem = ipdItem;
        final Log mLog = this.helper.mLog;
        final String tag = CloudSdkHelper.TAG;
        new StringBuilder("upload - finished, operationId = ").append(operationId).append(" for file = ").append(ipdFileItem.getKey());
        // This line runs only after the item's key has been read, so success and the change notice
        // are posted only for a non-null item.
        CloudSdkHelper.postUploadDownloadResult(this.helper, 4, 0, this.listener);
        CloudSdkHelper.notifyGroupspaceChanged(this.helper, this.repositoryKey);
    }
    
    @Override
    public void onError(final String operationId, final IPDFileKey ipdKey, final PDStorageManagerException ex) {
        final IPDFileKey ipdFileKey = ipdKey;
        final Log mLog = this.helper.mLog;
        final String tag = CloudSdkHelper.TAG;
        new StringBuilder("upload - error, operationId = ").append(operationId).append(" for file = ").append(ipdFileKey).append(" = ").append(ex);
        // An error sends the exception with arg 1 and no groupspace change notice, so the
        // repository key is not used on this path.
        CloudSdkHelper.postUploadDownloadError(this.helper, 4, 1, this.listener, ex);
    }
    
    @Override
    public void onProgress(final String operationId, final IPDFileKey ipdKey, final IPDStorageProgressInfo ipdStorageProgressInfo) {
        final IPDFileKey ipdFileKey = ipdKey;
        final Log mLog = this.helper.mLog;
        final String tag = CloudSdkHelper.TAG;
        new StringBuilder("upload - progress, operationId = ").append(operationId).append(" for file = ").append(ipdFileKey).append(", progress = ").append(ipdStorageProgressInfo);
        // Each SDK progress event becomes its own Handler message carrying both counts.
        CloudSdkHelper.postProgress(this.helper, 5, ipdStorageProgressInfo.getTransferred(), ipdStorageProgressInfo.getTotal(), this.listener);
    }
    
    @Override
    public void onStart(final String operationId, final IPDFileKey ipdKey) {
        final IPDFileKey ipdFileKey = ipdKey;
        final Log mLog = this.helper.mLog;
        final String tag = CloudSdkHelper.TAG;
        new StringBuilder("upload - started, operationId = ").append(operationId).append(" for file = ").append(ipdFileKey);
    }
}
