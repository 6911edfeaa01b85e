/*
 * Relays the end of a folder listing from the storage SDK to an SDKListenerList by posting one
 * pages message through CloudSdkHelper. The helper and listener are stored at construction, and
 * each callback reads the helper's log reference. No callback keeps state between calls, so their
 * order does not change what is posted. Unlike CloudSdkHelper$FolderPagesCallback, onEnd does not
 * call readPages, so no page-by-page messages follow the finished list.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderItem;
import com.minonia.cloudsdk.api.EPDStatus;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.IPaginatedList;
import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderStorageManager.IPDFolderBrowsableCallback;
import com.minonia.util.Log;

/**
 * Folder listing callback that passes on only the final list. Start and progress calls only build
 * message text, and per-item calls do nothing.
 */
class CloudSdkHelper$ListFolderCallback implements IPDFolderBrowsableCallback {
    /**
     * Wrapped into each CloudSdkHelper$MsgPagesParameters, so the posted message carries its own
     * target listener.
     */
    final CloudSdkHelper.SDKListenerList listenerList;
    /**
     * Provides mLog and is the instance passed to every static post call.
     */
    final CloudSdkHelper helper;

    @Override // com.minonia.cloudsdk.api.pdstorage.media.IPDFolderStorageManager.IPDFolderBrowsableCallback
    public void onStart(String operationId, IPDFolderKey key) {
        IPDFolderKey folderKey = key;
        Log log = this.helper.mLog;
        String tag = CloudSdkHelper.TAG;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("listFolder - started, operationId = ");
        stringBuilder.append(operationId);
        stringBuilder.append(" for folder = ");
        stringBuilder.append(folderKey);
    }

    @Override // com.minonia.cloudsdk.api.pdstorage.media.IPDFolderStorageManager.IPDFolderBrowsableCallback
    public void onProgress(String operationId, IPDFolderKey key, int pageIndex, int numberOfPages, IPage page) {
        IPDFolderKey folderKey = key;
        Log log = this.helper.mLog;
        String tag = CloudSdkHelper.TAG;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("listFolder - onProgress, operationId = ");
        stringBuilder.append(operationId);
        stringBuilder.append(" for folder = ");
        stringBuilder.append(folderKey);
    }

    /**
     * Both arguments are stored as given. A null helper would make every callback throw when it
     * reads mLog.
     */
    CloudSdkHelper$ListFolderCallback(CloudSdkHelper helper, CloudSdkHelper.SDKListenerList listenerList) {
        this.helper = helper;
        this.listenerList = listenerList;
    }

    @Override // com.minonia.cloudsdk.api.pdstorage.media.IPDFolderStorageManager.IPDFolderBrowsableCallback
    public void onEnd(String operationId, IPDFolderKey key, IPaginatedList paginatedList) {
        Log log = this.helper.mLog;
        String tag = CloudSdkHelper.TAG;
        // Pages are not read here, and a null paginatedList is sent as it is.
        CloudSdkHelper.postPagesParameters(this.helper, 19, 0, new CloudSdkHelper$MsgPagesParameters(this.helper, this.listenerList, paginatedList));
    }

    @Override // com.minonia.cloudsdk.api.pdstorage.media.IPDFolderStorageManager.IPDFolderBrowsableCallback
    public void onError(String operationId, IPDFolderKey key, PDBrowsableManagerException exception) {
        IPDFolderKey folderKey = key;
        Log log = this.helper.mLog;
        String tag = CloudSdkHelper.TAG;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("listFolder - error, operationId = ");
        stringBuilder.append(operationId);
        stringBuilder.append(" for folder = ");
        stringBuilder.append(folderKey);
        stringBuilder.append(" = ");
        stringBuilder.append(exception);
        // Failure uses code 19 with 1 and a null list, so receivers must accept a null list. The
        // exception goes into the text only, not to the listeners.
        CloudSdkHelper.postPagesParameters(this.helper, 19, 1, new CloudSdkHelper$MsgPagesParameters(this.helper, this.listenerList, null));
    }

    @Override // com.minonia.cloudsdk.api.pdstorage.media.IPDFolderStorageManager.IPDFolderBrowsableCallback
    public void onProgressItem(String operationId, IPDFolderItem item, int index, EPDStatus status) {
    }
}
