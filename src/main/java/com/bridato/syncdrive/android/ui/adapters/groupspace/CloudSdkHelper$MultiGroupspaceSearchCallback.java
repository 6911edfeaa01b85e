/*
 * Turns the result of a groupspace search into a pages message for an SDKListenerList, posted with
 * code 19 through CloudSdkHelper.postPagesParameters. On success, it wraps the returned paginated
 * list with status 0. On error, it posts status 1 with a null list, so the listener must handle a
 * missing list.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import com.minonia.cloudsdk.api.IPaginatedList;
import com.minonia.cloudsdk.api.pdsearch.IPDSearchManager.IPDSearchCallback;
import com.minonia.cloudsdk.api.pdsearch.PDSearchManagerException;
import com.minonia.util.Log;

class CloudSdkHelper$MultiGroupspaceSearchCallback implements IPDSearchCallback {
    final CloudSdkHelper helper;
    final CloudSdkHelper.SDKListenerList listener;

    CloudSdkHelper$MultiGroupspaceSearchCallback(CloudSdkHelper helper, CloudSdkHelper.SDKListenerList listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onSuccess(IPaginatedList paginatedList) {
        CloudSdkHelper.postPagesParameters(this.helper, 19, 0, new CloudSdkHelper$MsgPagesParameters(this.helper, this.listener, paginatedList));
    }

    @Override
    public void onError(PDSearchManagerException e) {
        Log log = this.helper.mLog;
        String prefix = CloudSdkHelper.logPrefix;
        new StringBuilder("searchFilesInGroupspace - error,  = ").append(e);
        // Only status 1 marks the failure here. The exception itself does not reach the listener.
        CloudSdkHelper.postPagesParameters(this.helper, 19, 1, new CloudSdkHelper$MsgPagesParameters(this.helper, this.listener, null));
    }
}
