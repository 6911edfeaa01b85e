/*
 * Passes a media sync's events to an SDKListenerSync through CloudSdkHelper.postSyncParameters. It
 * uses the same codes as the calendar sync callbacks, except that nothing is posted at start. Each
 * progress step posts code 16 with the item and progress info. An error posts code 11 with status
 * 1 and the exception, and the end posts code 11 with status 0 and the result code. Helper and
 * listener are held directly, not reached through an accounts callback.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaItem;
import com.minonia.cloudsdk.api.pdsync.EPDSyncResultCode;
import com.minonia.cloudsdk.api.pdsync.IPDSyncProgressInfo;
import com.minonia.cloudsdk.api.pdsync.PDSyncManagerException;
import com.minonia.cloudsdk.api.pdsync.media.IPDMediaSyncManager.IPDMediaSyncCallback;
import com.minonia.util.Log;

class CloudSdkHelper$MediaSyncCallback implements IPDMediaSyncCallback {
    /**
     * These fields are not final, but in this class they are set only in the constructor.
     */
    CloudSdkHelper helper;
    CloudSdkHelper.SDKListenerSync mListener;

    CloudSdkHelper$MediaSyncCallback(CloudSdkHelper helper, CloudSdkHelper.SDKListenerSync listener) {
        this.helper = helper;
        this.mListener = listener;
    }

    /**
     * Posts nothing, so the listener's first message is a progress, error or end message.
     */
    @Override
    public void onStart() {
        Log log = this.helper.mLog;
        String prefix = CloudSdkHelper.logPrefix;
    }

    @Override
    public void onProgress(IPDMediaItem<IPDMediaKey> item, IPDSyncProgressInfo syncProgressInfo) {
        IPDMediaItem mediaItem = (IPDMediaItem) item;
        CloudSdkHelper.postSyncParameters(this.helper, 16, 0, mediaItem, syncProgressInfo, null, null, this.mListener);
    }

    /**
     * Errors on single items are not posted to the listener.
     */
    @Override
    public void onItemError(IPDMediaItem<IPDMediaKey> item, PDSyncManagerException e) {
    }

    @Override
    public void onError(PDSyncManagerException e) {
        Log log = this.helper.mLog;
        String prefix = CloudSdkHelper.logPrefix;
        new StringBuilder("repoSync - error = ").append(e);
        CloudSdkHelper.postSyncParameters(this.helper, 11, 1, null, null, null, e, this.mListener);
    }

    @Override
    public void onEnd(EPDSyncResultCode resultCode) {
        Log log = this.helper.mLog;
        String prefix = CloudSdkHelper.logPrefix;
        new StringBuilder("restore - end = ").append(resultCode);
        // The result code goes to the listener as it is, with no error object.
        CloudSdkHelper.postSyncParameters(this.helper, 11, 0, null, null, resultCode, null, this.mListener);
    }
}
