/*
 * Reports the result of loading one groupspace to an SDKListenerGroupspace. Start and progress
 * events only build log text naming the operation id and the requested key, and nothing is posted
 * for them. The end posts code 18 with status 0 and the loaded item. An error posts code 18 with
 * status 1 and the exception. In both cases the values go in a CloudSdkHelper$MsgParameters with
 * the other slot left null.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager.IPDGroupspaceStorageCallback;
import com.minonia.util.Log;

class CloudSdkHelper$RetrieveGroupspaceCallback implements IPDGroupspaceStorageCallback {
    final CloudSdkHelper helper;
    /**
     * The key the request was made for. Log text uses it, not the keys passed into the callbacks.
     */
    final IPDGroupspaceKey key;
    final CloudSdkHelper.SDKListenerGroupspace listener;

    CloudSdkHelper$RetrieveGroupspaceCallback(CloudSdkHelper helper, IPDGroupspaceKey key, CloudSdkHelper.SDKListenerGroupspace listener) {
        this.helper = helper;
        this.key = key;
        this.listener = listener;
    }

    @Override
    public void onStart(String operationId, IPDGroupspaceKey dataKey) {
        Log log = this.helper.mLog;
        String prefix = CloudSdkHelper.logPrefix;
        new StringBuilder("retrieveGroupspace - onStart, operationId = ").append(operationId).append(" for group space = ").append(this.key);
    }

    @Override
    public void onProgress(String operationId, IPDGroupspaceKey item, IPDStorageProgressInfo progressInfo) {
        Log log = this.helper.mLog;
        String prefix = CloudSdkHelper.logPrefix;
        new StringBuilder("retrieveGroupspace - onProgress, operationId = ").append(operationId).append(" for group space = ").append(this.key);
    }

    @Override
    public void onEnd(String operationId, IPDGroupspaceItem item) {
        IPDGroupspaceItem groupspaceItem = item;
        Log log = this.helper.mLog;
        String prefix = CloudSdkHelper.logPrefix;
        new StringBuilder("retrieveGroupspace - onEnd, operationId = ").append(operationId).append(" for group space = ").append(this.key);
        // Item goes in the item slot and null in the error slot, so the listener can tell success
        // by the item.
        CloudSdkHelper.postParameters(this.helper, 18, 0, new CloudSdkHelper$MsgParameters<>(this.helper, this.listener, groupspaceItem, null));
    }

    @Override
    public void onError(String operationId, IPDGroupspaceKey key, PDStorageManagerException e) {
        Log log = this.helper.mLog;
        String prefix = CloudSdkHelper.logPrefix;
        // this.key is the field, not the parameter of the same name, so the text names the
        // requested groupspace.
        new StringBuilder("retrieveGroupspace - onError, operationId = ").append(operationId).append(" for group space = ").append(this.key);
        // The item slot is null and the exception fills the error slot, the reverse of onEnd.
        CloudSdkHelper.postParameters(this.helper, 18, 1, new CloudSdkHelper$MsgParameters<>(this.helper, this.listener, null, e));
    }
}
