/*
 * Relays the outcome of an add-members request on one group space from the cloud SDK to a group
 * space listener, through the owning helper. The helper, the group space item the request was made
 * for and the listener are fixed when the callback is built. onStart only assembles a text
 * description. onError and onEnd both call postParameters with code 18, told apart by a second
 * argument of 1 for failure and 0 for success. Only onEnd also calls notifyGroupspaceChanged, so a
 * change is announced only after the SDK reports that the request finished.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager.IPDGroupspaceStorageMembersCallback;
import com.minonia.util.Log;

class CloudSdkHelper$AddMembersCallback implements IPDGroupspaceStorageMembersCallback {
    /**
     * Receives the outcome through the posted parameters; final, so every callback for this
     * request reports to the same listener.
     */
    final CloudSdkHelper.SDKListenerGroupspace groupspaceListener;
    /**
     * The item captured when the request was made; it is used for the description and for the
     * change notice, while onEnd posts the item the SDK returns.
     */
    final IPDGroupspaceItem item;
    final CloudSdkHelper helper;

    @Override // com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager.IPDGroupspaceStorageMembersCallback
    public void onStart(String operationId, IPDGroupspaceKey groupspaceKey) {
        Log log = this.helper.mLog;
        String tag = CloudSdkHelper.TAG;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("addMembers - onStart, operationId = ");
        stringBuilder.append(operationId);
        stringBuilder.append(" for group space = ");
        stringBuilder.append(this.item);
    }

    @Override // com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager.IPDGroupspaceStorageMembersCallback
    public void onError(String operationId, IPDGroupspaceKey groupspaceKey, PDStorageManagerException exception) {
        Log log = this.helper.mLog;
        String tag = CloudSdkHelper.TAG;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("addMembers - onError, operationId = ");
        stringBuilder.append(operationId);
        stringBuilder.append(" for group space = ");
        stringBuilder.append(this.item);
        // Failure carries no result item, only the exception, and uses 1 as the second argument so
        // it can be told apart from the success post in onEnd.
        CloudSdkHelper.postParameters(this.helper, 18, 1, new CloudSdkHelper$MsgParameters<>(this.helper, this.groupspaceListener, null, exception));
    }

    CloudSdkHelper$AddMembersCallback(CloudSdkHelper helper, IPDGroupspaceItem item, CloudSdkHelper.SDKListenerGroupspace groupspaceListener) {
        this.helper = helper;
        this.item = item;
        this.groupspaceListener = groupspaceListener;
    }

    @Override // com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager.IPDGroupspaceStorageMembersCallback
    public void onEnd(String operationId, IPDGroupspaceItem groupspaceItem) {
        Log log = this.helper.mLog;
        String tag = CloudSdkHelper.TAG;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("addMembers - onEnd, operationId = ");
        stringBuilder.append(operationId);
        stringBuilder.append(" for group space = ");
        stringBuilder.append(this.item);
        // Success posts the SDK's returned item with no exception; the change notice that follows
        // uses the stored item and its repository key, not the returned one.
        CloudSdkHelper.postParameters(this.helper, 18, 0, new CloudSdkHelper$MsgParameters<>(this.helper, this.groupspaceListener, groupspaceItem, null));
        CloudSdkHelper.notifyGroupspaceChanged(this.helper, this.item.getRepositoryKey(), this.item);
    }
}
