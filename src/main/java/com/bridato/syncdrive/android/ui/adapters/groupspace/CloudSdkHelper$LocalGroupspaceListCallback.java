/*
 * Relays a local groupspace listing to an SDKListenerList as a single pages message through
 * CloudSdkHelper. It implements the IPDGroupspaceBrowsableCallback from the pdbrowsable package,
 * not the pdstorage.media one used by CloudSdkHelper$GroupspaceBrowseCallback. The helper and
 * listener are fixed at construction. No callback stores state, so what listeners receive depends
 * only on whether onEnd or onError is called.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.EPDStatus;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.IPaginatedList;
import com.minonia.cloudsdk.api.pdbrowsable.IPDGroupspaceBrowsableManager.IPDGroupspaceBrowsableCallback;
import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import com.minonia.util.Log;

/**
 * Callback for a local groupspace listing. It passes on only the finished list; start, progress
 * and per-item calls send no messages.
 */
class CloudSdkHelper$LocalGroupspaceListCallback implements IPDGroupspaceBrowsableCallback {
    /**
     * Every callback reads mLog from this, and it is the instance handed to postPagesParameters.
     */
    final CloudSdkHelper helper;
    /**
     * Carried inside each CloudSdkHelper$MsgPagesParameters, so the message names the listener
     * that started this listing.
     */
    final CloudSdkHelper.SDKListenerList listenerList;

    /**
     * Both references are stored as given. A null helper would make every callback throw at the
     * mLog read, before anything is posted.
     */
    CloudSdkHelper$LocalGroupspaceListCallback(CloudSdkHelper helper, CloudSdkHelper.SDKListenerList listenerList) {
        this.helper = helper;
        this.listenerList = listenerList;
    }

    @Override // com.minonia.cloudsdk.api.pdbrowsable.IPDGroupspaceBrowsableManager.IPDGroupspaceBrowsableCallback
    public void onStart(String operationId, IPDGroupspaceKey key) {
        IPDGroupspaceKey groupspaceKey = key;
        Log log = this.helper.mLog;
        String tag = CloudSdkHelper.TAG;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("listLocalGroupspace - started, operationId = ");
        stringBuilder.append(operationId);
        stringBuilder.append(" for folder = ");
        stringBuilder.append(groupspaceKey);
    }

    @Override // com.minonia.cloudsdk.api.pdbrowsable.IPDGroupspaceBrowsableManager.IPDGroupspaceBrowsableCallback
    public void onProgress(String operationId, IPDGroupspaceKey key, int pageIndex, int numberOfPages, IPage page) {
        IPDGroupspaceKey groupspaceKey = key;
        Log log = this.helper.mLog;
        String tag = CloudSdkHelper.TAG;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("listLocalGroupspace - onProgress, operationId = ");
        stringBuilder.append(operationId);
        stringBuilder.append(" for folder = ");
        stringBuilder.append(groupspaceKey);
    }

    @Override // com.minonia.cloudsdk.api.pdbrowsable.IPDGroupspaceBrowsableManager.IPDGroupspaceBrowsableCallback
    public void onEnd(String operationId, IPDGroupspaceKey key, IPaginatedList paginatedList) {
        // Only the pages message is sent. Pages are not read here, and a null paginatedList is
        // passed on unchanged.
        Log log = this.helper.mLog;
        String tag = CloudSdkHelper.TAG;
        // Result 0 with the list exactly as the SDK delivered it. There is no readPages call, so
        // no per-page messages follow.
        CloudSdkHelper.postPagesParameters(this.helper, 19, 0, new CloudSdkHelper$MsgPagesParameters(this.helper, this.listenerList, paginatedList));
    }

    @Override // com.minonia.cloudsdk.api.pdbrowsable.IPDGroupspaceBrowsableManager.IPDGroupspaceBrowsableCallback
    public void onError(String operationId, IPDGroupspaceKey key, PDBrowsableManagerException exception) {
        IPDGroupspaceKey groupspaceKey = key;
        Log log = this.helper.mLog;
        String tag = CloudSdkHelper.TAG;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("listLocalGroupspace - error, operationId = ");
        stringBuilder.append(operationId);
        stringBuilder.append(" for folder = ");
        stringBuilder.append(groupspaceKey);
        // Failure is reported as code 19 with 1 instead of 0 and a null list. The exception itself
        // is not handed to the listeners.
        CloudSdkHelper.postPagesParameters(this.helper, 19, 1, new CloudSdkHelper$MsgPagesParameters(this.helper, this.listenerList, null));
    }

    @Override // com.minonia.cloudsdk.api.pdbrowsable.IPDGroupspaceBrowsableManager.IPDGroupspaceBrowsableCallback
    public void onProgressItem(String operationId, IPDGroupspaceItem item, int index, EPDStatus status) {
    }
}
