/*
 * Forwards one file download's SDK events to an upload/download listener by posting messages
 * through the helper. Progress is posted as code 8 with transferred and total counts, and
 * completion as code 7: on success the local File goes out with arg 0, on failure the exception
 * with arg 1. The handler turns these into onProgress, onSuccess with the file, or onError. A
 * finished download posts no groupspace change notice.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import com.minonia.cloudsdk.api.pdstorage.IPDStorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager.IPDFileContentCallback;
import com.minonia.util.Log;

import java.io.File;

class CloudSdkHelper$DownloadCallback implements IPDFileContentCallback
{
    final CloudSdkHelper.SDKListenerUploadDownload listener;
    final CloudSdkHelper helper;
    
    CloudSdkHelper$DownloadCallback(final CloudSdkHelper helper, final CloudSdkHelper.SDKListenerUploadDownload listener) {
        this.helper = helper;
        this.listener = listener;
    }
    
    @Override
    public void onStart(final String operationId, final IPDFileKey ipdFileKey) {
        final Log mLog = this.helper.mLog;
        final String tag = CloudSdkHelper.TAG;
        new StringBuilder("download - started, operationId = ").append(operationId).append(" for file = ").append(ipdFileKey);
    }
    
    @Override
    public void onProgress(final String operationId, final IPDFileKey ipdFileKey, final IPDStorageProgressInfo ipdStorageProgressInfo) {
        final Log mLog = this.helper.mLog;
        final String tag = CloudSdkHelper.TAG;
        new StringBuilder("download - progress, operationId = ").append(operationId).append(" for file = ").append(ipdFileKey).append(", progress = ").append(ipdStorageProgressInfo);
        // Not throttled: each SDK progress event becomes a separate Handler message.
        CloudSdkHelper.postProgress(this.helper, 8, ipdStorageProgressInfo.getTransferred(), ipdStorageProgressInfo.getTotal(), this.listener);
    }
    
    @Override
    public void onError(final String operationId, final IPDFileKey ipdFileKey, final PDStorageManagerException ex) {
        final Log mLog = this.helper.mLog;
        final String tag = CloudSdkHelper.TAG;
        new StringBuilder("download - error, operationId = ").append(operationId).append(" for file = ").append(ipdFileKey).append(" = ").append(ex);
        // Failure and success share code 7; the handler tells them apart only by this arg, 1 here
        // and 0 on end.
        CloudSdkHelper.postUploadDownloadError(this.helper, 7, 1, this.listener, ex);
    }
    
    @Override
    public void onEnd(final String operationId, final IPDFileKey ipdFileKey, final File file) {
        final Log mLog = this.helper.mLog;
        final String tag = CloudSdkHelper.TAG;
        new StringBuilder("download - finished, operationId = ").append(operationId).append(" for file = ").append(ipdFileKey);
        // The File handed over by the SDK is what the listener's onSuccess receives through the
        // handler's code 7 branch.
        CloudSdkHelper.postDownloadedFile(this.helper, 7, 0, file, this.listener);
    }
}
