/*
 * Passes the events of one calendar restore sync to the listener of the account lookup that
 * started it, using CloudSdkHelper.postSyncParameters. The start posts code 17, and each progress
 * step posts code 16 with the item and its progress info. The end posts code 11 with status 0 and
 * the result code, and an error posts code 11 with status 1 and the exception.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import com.minonia.cloudsdk.api.pdsync.event.IPDEventKey;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.pdsync.EPDSyncResultCode;
import com.minonia.cloudsdk.api.pdsync.IPDSyncProgressInfo;
import com.minonia.cloudsdk.api.pdsync.PDSyncManagerException;
import com.minonia.cloudsdk.api.pdsync.event.IPDEventItem;
import com.minonia.cloudsdk.api.pdsync.event.IPDEventSyncManager.IPDEventSyncCallback;
import com.minonia.util.Log;

class CloudSdkHelper$CalendarRestoreSyncCallback implements IPDEventSyncCallback {
    /**
     * Holds the helper and listener this callback posts to. The callback has no state of its own.
     */
    final CloudSdkHelper$CalendarRestoreAccountsCallback parent;

    CloudSdkHelper$CalendarRestoreSyncCallback(CloudSdkHelper$CalendarRestoreAccountsCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onStart() {
        Log log = this.parent.helper.mLog;
        String prefix = CloudSdkHelper.logPrefix;
        CloudSdkHelper.postSyncParameters(this.parent.helper, 17, 0, null, null, null, null, this.parent.listener);
    }

    @Override
    public void onProgress(IPDEventItem<IPDEventKey> item, IPDSyncProgressInfo stateProgressInfos) {
        // The cast only drops the generic type; the same object is passed on.
        IPDEventItem mediaItem = (IPDEventItem) item;
        CloudSdkHelper.postSyncParameters(this.parent.helper, 16, 0, mediaItem, stateProgressInfos, null, null, this.parent.listener);
    }

    /**
     * Errors on single items are not posted, so the listener hears only about a whole-sync error
     * or the end.
     */
    @Override
    public void onItemError(IPDEventItem<IPDEventKey> item, PDSyncManagerException e) {
    }

    @Override
    public void onError(PDSyncManagerException e) {
        Log log = this.parent.helper.mLog;
        String prefix = CloudSdkHelper.logPrefix;
        new StringBuilder("restore calendar - error = ").append(e);
        // This shares code 11 with onEnd. Status 1 and the exception set it apart from the
        // status-0 end.
        CloudSdkHelper.postSyncParameters(this.parent.helper, 11, 1, null, null, null, e, this.parent.listener);
    }

    @Override
    public void onEnd(EPDSyncResultCode resultCode) {
        Log log = this.parent.helper.mLog;
        String prefix = CloudSdkHelper.logPrefix;
        new StringBuilder("restore calendar - end = ").append(resultCode);
        CloudSdkHelper.postSyncParameters(this.parent.helper, 11, 0, null, null, resultCode, null, this.parent.listener);
    }
}
