/*
 * Handles each step of reading a paginated list and reports it to an SDKListenerList. On success,
 * it posts the new list under the caller's index code, then hands that list to
 * CloudSdkHelper.readPages with the same index and listener. If readPages cannot start, it posts
 * status 1 under the same index. Page and item progress post codes 20 and 21, whatever the index.
 * On error, it posts status 1 with the list given at construction and sends the
 * ACTION_GS_LIST_RETRIEVED broadcast.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EPDStatus;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDPaginatedListCallback;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.IPaginatedList;
import com.minonia.util.Log;

class CloudSdkHelper$NextPageCallback implements IPDPaginatedListCallback {
    final CloudSdkHelper helper;
    /**
     * Used as the message code for every pages message this callback posts, so the caller chooses
     * it instead of a fixed code.
     */
    final int index;
    /**
     * Holds the list known when the callback was made. Only onError posts it; onSuccess posts the
     * list it receives.
     */
    final IPaginatedList paginatedList;
    final CloudSdkHelper.SDKListenerList sdkListenerList;

    CloudSdkHelper$NextPageCallback(CloudSdkHelper helper, int index, CloudSdkHelper.SDKListenerList sdkListenerList, IPaginatedList paginatedList) {
        this.helper = helper;
        this.index = index;
        this.sdkListenerList = sdkListenerList;
        this.paginatedList = paginatedList;
    }

    @Override
    public void onSuccess(IPaginatedList paginatedList) {
        CloudSdkHelper.postPagesParameters(this.helper, this.index, 0, new CloudSdkHelper$MsgPagesParameters(this.helper, this.sdkListenerList, paginatedList));
        Log log = this.helper.mLog;
        String prefix = CloudSdkHelper.logPrefix;
        // If readPages throws, the listener gets two messages for the same list: status 0 from the
        // post above and status 1 from the catch.
        try {
            CloudSdkHelper.readPages(this.helper, this.index, this.sdkListenerList, paginatedList);
        } catch (CloudSDKException e) {
            Log log2 = this.helper.mLog;
            String errorPrefix = CloudSdkHelper.logPrefix;
            new StringBuilder("readPages - cannot readPages ").append(e);
            CloudSdkHelper.postPagesParameters(this.helper, this.index, 1, new CloudSdkHelper$MsgPagesParameters(this.helper, this.sdkListenerList, paginatedList));
        }
    }

    @Override
    public void onProgress(int start, int count, IPage page) {
        Log log = this.helper.mLog;
        String prefix = CloudSdkHelper.logPrefix;
        // Start, count and page are passed on unchanged, always with status 0.
        CloudSdkHelper.postPageParameters(this.helper, 20, 0, new CloudSdkHelper$MsgPageParameters(this.helper, this.sdkListenerList, start, count, page));
    }

    @Override
    public void onProgressItem(IPDItem item, int itemIndex, EPDStatus status) {
        Log log = this.helper.mLog;
        String prefix = CloudSdkHelper.logPrefix;
        // The status from the SDK is not posted; only the item and its index reach the listener.
        CloudSdkHelper.postItemParameters(this.helper, 21, 0, new CloudSdkHelper$MsgItemParameters(this.helper, this.sdkListenerList, item, itemIndex));
    }

    @Override
    public void onError(CloudSDKException e) {
        // Posts the list stored at construction, since this error brings no new list.
        CloudSdkHelper.postPagesParameters(this.helper, this.index, 1, new CloudSdkHelper$MsgPagesParameters(this.helper, this.sdkListenerList, this.paginatedList));
        // The broadcast is sent only on this error path in this class, after the pages message.
        CloudSdkHelper.sendActionBroadcast(this.helper, "com.bridato.syncdrive.android.groupspace.ACTION_GS_LIST_RETRIEVED");
    }
}
