/*
 * Relays the outcome of an update-members request on one group space from the cloud SDK to a group
 * space listener, through the owning helper. The helper, the item the update targets and the
 * listener are fixed at construction. onStart only assembles a text description. onError and onEnd
 * both call postParameters with code 18, using 1 for failure and 0 for success as the second
 * argument. Only success also calls notifyGroupspaceChanged for the stored item, after the
 * listener's result has been posted.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager.IPDGroupspaceStorageMembersCallback;
import com.minonia.util.Log;

class CloudSdkHelper$UpdateMembersCallback implements IPDGroupspaceStorageMembersCallback {
    /**
     * Listener that gets the result of this update through the posted parameters; it is final and
     * set once.
     */
    final CloudSdkHelper.SDKListenerGroupspace groupspaceListener;
    /**
     * Item the update was issued for; it names the group space in the description and supplies the
     * repository key for the change notice.
     */
    final IPDGroupspaceItem item;
    final CloudSdkHelper helper;

    @Override // com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager.IPDGroupspaceStorageMembersCallback
    public void onStart(String operationId, IPDGroupspaceKey groupspaceKey) {
        Log log = this.helper.mLog;
        String tag = CloudSdkHelper.TAG;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("updateMembers - onStart, operationId = ");
        stringBuilder.append(operationId);
        stringBuilder.append(" for group space = ");
        stringBuilder.append(this.item);
    }

    @Override // com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager.IPDGroupspaceStorageMembersCallback
    public void onError(String operationId, IPDGroupspaceKey groupspaceKey, PDStorageManagerException exception) {
        Log log = this.helper.mLog;
        String tag = CloudSdkHelper.TAG;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("updateMembers - onError, operationId = ");
        stringBuilder.append(operationId);
        stringBuilder.append(" for group space = ");
        stringBuilder.append(this.item);
        // On failure the listener gets the exception with a null item, marked by a second argument
        // of 1.
        CloudSdkHelper.postParameters(this.helper, 18, 1, new CloudSdkHelper$MsgParameters<>(this.helper, this.groupspaceListener, null, exception));
    }

    CloudSdkHelper$UpdateMembersCallback(CloudSdkHelper helper, IPDGroupspaceItem item, CloudSdkHelper.SDKListenerGroupspace groupspaceListener) {
        this.helper = helper;
        this.item = item;
        this.groupspaceListener = groupspaceListener;
    }

    @Override // com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager.IPDGroupspaceStorageMembersCallback
    public void onEnd(String operationId, IPDGroupspaceItem groupspaceItem) {
        Log log = this.helper.mLog;
        String tag = CloudSdkHelper.TAG;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("updateMembers - onEnd, operationId = ");
        stringBuilder.append(operationId);
        stringBuilder.append(" for group space = ");
        stringBuilder.append(this.item);
        // On success the SDK's updated item is posted with status 0; the change notice that
        // follows still uses the stored item and its repository key.
        CloudSdkHelper.postParameters(this.helper, 18, 0, new CloudSdkHelper$MsgParameters<>(this.helper, this.groupspaceListener, groupspaceItem, null));
        CloudSdkHelper.notifyGroupspaceChanged(this.helper, this.item.getRepositoryKey(), this.item);
    }
}
