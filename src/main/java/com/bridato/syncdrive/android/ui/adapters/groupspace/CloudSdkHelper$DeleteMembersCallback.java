/*
 * Relays the outcome of a delete-members request on one group space from the cloud SDK to a group
 * space listener, through the owning helper. The helper, the target item and the listener are set
 * once in the constructor. onStart only assembles a text description. onError and onEnd both call
 * postParameters with code 18, using 1 as the second argument for failure and 0 for success. A
 * successful end then calls notifyGroupspaceChanged for the stored item, so the removal is
 * announced only after the SDK confirms it.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager.IPDGroupspaceStorageMembersCallback;
import com.minonia.util.Log;

class CloudSdkHelper$DeleteMembersCallback implements IPDGroupspaceStorageMembersCallback {
    /**
     * Listener that every outcome of this delete request is posted to; it is final and set only by
     * the constructor.
     */
    final CloudSdkHelper.SDKListenerGroupspace groupspaceListener;
    /**
     * Group space the members are removed from, as known when the request was made; its repository
     * key drives the change notice in onEnd.
     */
    final IPDGroupspaceItem item;
    final CloudSdkHelper helper;

    @Override // com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager.IPDGroupspaceStorageMembersCallback
    public void onStart(String operationId, IPDGroupspaceKey groupspaceKey) {
        Log log = this.helper.mLog;
        String tag = CloudSdkHelper.TAG;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("deleteMembers - onStart, operationId = ");
        stringBuilder.append(operationId);
        stringBuilder.append(" for group space = ");
        stringBuilder.append(this.item);
    }

    @Override // com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager.IPDGroupspaceStorageMembersCallback
    public void onError(String operationId, IPDGroupspaceKey groupspaceKey, PDStorageManagerException exception) {
        Log log = this.helper.mLog;
        String tag = CloudSdkHelper.TAG;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("deleteMembers - onError, operationId = ");
        stringBuilder.append(operationId);
        stringBuilder.append(" for group space = ");
        stringBuilder.append(this.item);
        // Error path: the result item is null and the exception is passed on, with a second
        // argument of 1 rather than 0.
        CloudSdkHelper.postParameters(this.helper, 18, 1, new CloudSdkHelper$MsgParameters<>(this.helper, this.groupspaceListener, null, exception));
    }

    CloudSdkHelper$DeleteMembersCallback(CloudSdkHelper helper, IPDGroupspaceItem item, CloudSdkHelper.SDKListenerGroupspace groupspaceListener) {
        this.helper = helper;
        this.item = item;
        this.groupspaceListener = groupspaceListener;
    }

    @Override // com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager.IPDGroupspaceStorageMembersCallback
    public void onEnd(String operationId, IPDGroupspaceItem groupspaceItem) {
        Log log = this.helper.mLog;
        String tag = CloudSdkHelper.TAG;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("deleteMembers - onEnd, operationId = ");
        stringBuilder.append(operationId);
        stringBuilder.append(" for group space = ");
        stringBuilder.append(this.item);
        // The item handed back by the SDK goes to the listener first; only after that is the
        // change announced for the stored item's repository.
        CloudSdkHelper.postParameters(this.helper, 18, 0, new CloudSdkHelper$MsgParameters<>(this.helper, this.groupspaceListener, groupspaceItem, null));
        CloudSdkHelper.notifyGroupspaceChanged(this.helper, this.item.getRepositoryKey(), this.item);
    }
}
