/*
 * Turns the SDK's events for a resumed file transfer into coded messages that CloudSdkHelper posts
 * for one upload/download listener. Each handler that posts reads the operation's type and picks
 * the download or the upload code. It then hands the listener, the finished file, the exception,
 * or the transferred and total counts to the matching CloudSdkHelper post method. onStart posts
 * nothing, so the first message a listener gets for a resumed transfer is a progress, end or error
 * message.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDOperation;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager.IPDFileStorageResumeCallback;
import com.minonia.util.Log;

import java.io.File;

/**
 * Callback for resumed transfers in either direction. RETRIEVE operations use the download codes
 * (7 for the result, 8 for progress), and every other type uses the upload codes (4, 5).
 */
class CloudSdkHelper$ResumeCallback implements IPDFileStorageResumeCallback
{
    /**
     * Every result, error and progress message from this callback is addressed to this listener,
     * which the constructor sets.
     */
    CloudSdkHelper.SDKListenerUploadDownload listener;
    /**
     * The helper whose static post methods deliver each message and whose log is read at the start
     * of each handler.
     */
    CloudSdkHelper helper;
    
    CloudSdkHelper$ResumeCallback(final CloudSdkHelper helper, final CloudSdkHelper.SDKListenerUploadDownload listener) {
        this.helper = helper;
        this.listener = listener;
    }
    
    @Override
    public void onEnd(final String operationId, final IPDOperation ipdOperation, final IPDFileItem ipdItem, final File file) {
        final Log mLog = this.helper.mLog;
        final String tag = CloudSdkHelper.TAG;
        new StringBuilder("resume - finished, operationId = ").append(operationId).append(" for operation = ").append(ipdOperation);
        // ipdOperation is dereferenced without a null check in every branch.
        if (ipdOperation.getType() == EPDOperationType.RETRIEVE) {
            // On success the finished local File travels with the message, and arg 0 marks success
            // against the 1 that onError posts under the same code.
            CloudSdkHelper.postDownloadedFile(this.helper, 7, 0, file, this.listener);
            return;
        }
        // Unlike the plain upload callbacks, a resumed upload that finishes does not refresh the
        // repository.
        CloudSdkHelper.postDownloadedFile(this.helper, 4, 0, file, this.listener);
    }
    
    @Override
    public void onError(final String operationId, final IPDOperation ipdOperation, final IPDFileKey ipdKey, final PDStorageManagerException ex) {
        final IPDFileKey ipdFileKey = ipdKey;
        final Log mLog = this.helper.mLog;
        final String tag = CloudSdkHelper.TAG;
        new StringBuilder("resume - error, operationId = ").append(operationId).append(" for file = ").append(ipdFileKey).append(" = ").append(ex);
        // Errors follow the same direction split as onEnd, so a failed resumed download reaches
        // the listener as code 7.
        if (ipdOperation.getType() == EPDOperationType.RETRIEVE) {
            // The exception is handed to the post method, so the listener gets the SDK's failure
            // and not just a code.
            CloudSdkHelper.postUploadDownloadError(this.helper, 7, 1, this.listener, ex);
            return;
        }
        CloudSdkHelper.postUploadDownloadError(this.helper, 4, 1, this.listener, ex);
    }
    
    @Override
    public void onProgress(final String operationId, final IPDOperation ipdOperation, final IPDFileKey ipdKey, final IPDStorageProgressInfo ipdStorageProgressInfo) {
        final IPDFileKey ipdFileKey = ipdKey;
        final Log mLog = this.helper.mLog;
        final String tag = CloudSdkHelper.TAG;
        new StringBuilder("resume - progress, operationId = ").append(operationId).append(" for file = ").append(ipdFileKey).append(", progress = ").append(ipdStorageProgressInfo);
        if (ipdOperation.getType() == EPDOperationType.RETRIEVE) {
            // The raw byte counts are passed on with no percentage worked out here. For example,
            // 512 of 2048 bytes goes out as 512 and 2048 under code 8.
            CloudSdkHelper.postProgress(this.helper, 8, ipdStorageProgressInfo.getTransferred(), ipdStorageProgressInfo.getTotal(), this.listener);
            return;
        }
        // A resumed upload reports under the same code 5 as a plain upload, so the listener sees
        // both paths alike.
        CloudSdkHelper.postProgress(this.helper, 5, ipdStorageProgressInfo.getTransferred(), ipdStorageProgressInfo.getTotal(), this.listener);
    }
    
    /**
     * Only log text is built here, and nothing reaches the listener when a resumed transfer
     * starts.
     */
    @Override
    public void onStart(final String operationId, final IPDOperation ipdOperation, final IPDFileKey ipdKey) {
        final IPDFileKey ipdFileKey = ipdKey;
        final Log mLog = this.helper.mLog;
        final String tag = CloudSdkHelper.TAG;
        new StringBuilder("resume - started, operationId = ").append(operationId).append(" for file = ").append(ipdFileKey);
    }
}
