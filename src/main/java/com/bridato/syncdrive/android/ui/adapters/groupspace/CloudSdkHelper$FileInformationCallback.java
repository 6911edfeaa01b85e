/*
 * Turns the storage SDK's callbacks for one file-information request into messages for an
 * SDKListenerFile, routed through static methods on CloudSdkHelper. The helper supplies the log
 * reference and the posting path. The listener travels with each post, so the result reaches the
 * caller that asked. Success hands over the fetched IPDFileItem and failure hands over no item, so
 * receivers tell the two apart by the result argument.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager.IPDFileStorageCallback;
import com.minonia.util.Log;

/**
 * Callback for fetching one file's information. Only end and error post code 10. Start and
 * progress post nothing.
 */
class CloudSdkHelper$FileInformationCallback implements IPDFileStorageCallback
{
    /**
     * Passed along with each post, so the outcome reaches the listener supplied at construction.
     */
    CloudSdkHelper.SDKListenerFile fileListener;
    /**
     * Source of the mLog reference read in every callback, and the instance each post is made
     * through.
     */
    CloudSdkHelper helper;
    
    CloudSdkHelper$FileInformationCallback(final CloudSdkHelper helper, final CloudSdkHelper.SDKListenerFile fileListener) {
        this.helper = helper;
        this.fileListener = fileListener;
    }
    
    @Override
    public void onEnd(final String operationId, final IPDFileItem ipdItem) {
        final IPDFileItem ipdFileItem = ipdItem;
        final Log mLog = this.helper.mLog;
        final String tag = CloudSdkHelper.TAG;
        // getKey() is called on the item before posting, so onEnd relies on the SDK passing a
        // non-null item. A null one would throw NullPointerException and nothing would be posted.
        new StringBuilder("retrieveFileInformations - finished, operationId = ").append(operationId).append(" for file = ").append(ipdFileItem.getKey());
        // Success posts the fetched file item with result 0.
        CloudSdkHelper.postFileParameters(this.helper, 10, 0, ipdFileItem, this.fileListener);
    }
    
    @Override
    public void onError(final String operationId, final IPDFileKey ipdKey, final PDStorageManagerException ex) {
        final IPDFileKey ipdFileKey = ipdKey;
        final Log mLog = this.helper.mLog;
        final String tag = CloudSdkHelper.TAG;
        new StringBuilder("retrieveFileInformations - error, operationId = ").append(operationId).append(" for file = ").append(ipdFileKey).append(" = ").append(ex);
        // On failure the item is null and arg 1 marks the error. The exception is not forwarded.
        CloudSdkHelper.postFileParameters(this.helper, 10, 1, null, this.fileListener);
    }
    
    @Override
    public void onProgress(final String operationId, final IPDFileKey ipdKey, final IPDStorageProgressInfo ipdStorageProgressInfo) {
        final IPDFileKey ipdFileKey = ipdKey;
        final Log mLog = this.helper.mLog;
        final String tag = CloudSdkHelper.TAG;
        new StringBuilder("retrieveFileInformations - progress, operationId = ").append(operationId).append(" for file = ").append(ipdFileKey).append(", progress = ").append(ipdStorageProgressInfo);
    }
    
    @Override
    public void onStart(final String operationId, final IPDFileKey ipdKey) {
        final IPDFileKey ipdFileKey = ipdKey;
        final Log mLog = this.helper.mLog;
        final String tag = CloudSdkHelper.TAG;
        new StringBuilder("retrieveFileInformations - started, operationId = ").append(operationId).append(" for file = ").append(ipdFileKey);
    }
}
