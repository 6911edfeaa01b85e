/*
 * Relays the SDK's progress on a groupspace delete to a groupspace listener through the helper's
 * message posting. onStart and onProgress only build text and post nothing, so the listener hears
 * only from onEnd or onError, and each of those posts exactly one message. That message wraps the
 * helper, the listener, and either the SDK's item or the exception in a message parameters object.
 * Whichever of the two calls the SDK makes decides whether arg 0 or arg 1 is sent.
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

/**
 * Callback for deleting a groupspace. groupspaceKey is captured only for the message text; results
 * go to groupspaceListener as code 18, the code the member callbacks also use.
 */
class CloudSdkHelper$DeleteGroupspaceCallback implements IPDGroupspaceStorageCallback {
    /**
     * The listener is never called directly here; it travels inside each posted message parameters
     * object.
     */
    final CloudSdkHelper.SDKListenerGroupspace groupspaceListener;
    final IPDGroupspaceKey groupspaceKey;
    final CloudSdkHelper helper;

    /**
     * All three values are stored as given, with no null checks.
     */
    CloudSdkHelper$DeleteGroupspaceCallback(CloudSdkHelper helper, IPDGroupspaceKey groupspaceKey, CloudSdkHelper.SDKListenerGroupspace groupspaceListener) {
        this.helper = helper;
        this.groupspaceKey = groupspaceKey;
        this.groupspaceListener = groupspaceListener;
    }

    /**
     * Posts nothing, so the listener gets no separate start message for a delete.
     */
    @Override // com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager.IPDGroupspaceStorageCallback
    public void onStart(String operationId, IPDGroupspaceKey key) {
        Log log = this.helper.mLog;
        String tag = CloudSdkHelper.TAG;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("deleteGroupspace - onStart, operationId = ");
        stringBuilder.append(operationId);
        stringBuilder.append(" for group space = ");
        // The captured key is used here, not the key argument passed to the callback.
        stringBuilder.append(this.groupspaceKey);
    }

    /**
     * Progress is not forwarded: the key and progress info arguments are dropped, and the listener
     * gets no progress message.
     */
    @Override // com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager.IPDGroupspaceStorageCallback
    public void onProgress(String operationId, IPDGroupspaceKey key, IPDStorageProgressInfo progressInfo) {
        Log log = this.helper.mLog;
        String tag = CloudSdkHelper.TAG;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("deleteGroupspace - onProgress, operationId = ");
        stringBuilder.append(operationId);
        stringBuilder.append(" for group space = ");
        stringBuilder.append(this.groupspaceKey);
    }

    /**
     * On success, code 18 goes out with arg 0. The item the SDK reports is passed through
     * unchanged, and the exception slot is null.
     */
    @Override // com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager.IPDGroupspaceStorageCallback
    public void onEnd(String operationId, IPDGroupspaceItem item) {
        IPDGroupspaceItem groupspaceItem = item;
        Log log = this.helper.mLog;
        String tag = CloudSdkHelper.TAG;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("deleteGroupspace - onEnd, operationId = ");
        stringBuilder.append(operationId);
        stringBuilder.append(" for group space = ");
        stringBuilder.append(this.groupspaceKey);
        // No refresh follows a delete, unlike the member callbacks, which refresh after reporting.
        CloudSdkHelper.postParameters(this.helper, 18, 0, new CloudSdkHelper$MsgParameters<>(this.helper, this.groupspaceListener, groupspaceItem, null));
    }

    /**
     * The key argument is ignored here too; only the exception reaches the listener.
     */
    @Override // com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager.IPDGroupspaceStorageCallback
    public void onError(String operationId, IPDGroupspaceKey key, PDStorageManagerException exception) {
        Log log = this.helper.mLog;
        String tag = CloudSdkHelper.TAG;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("deleteGroupspace - onError, operationId = ");
        stringBuilder.append(operationId);
        stringBuilder.append(" for group space = ");
        stringBuilder.append(this.groupspaceKey);
        // An error sends 1 with a null item and the exception, the same shape the member callbacks
        // use.
        CloudSdkHelper.postParameters(this.helper, 18, 1, new CloudSdkHelper$MsgParameters<>(this.helper, this.groupspaceListener, null, exception));
    }
}
