/*
 * Relays the progress of a folder listing from the cloud SDK to a list listener, through the
 * owning helper. onStart and onProgress only build text descriptions and post nothing. onEnd posts
 * the whole paginated list with code 19 and status 0, then asks the helper to read its pages for
 * the same listener. onError posts code 19 with status 1 and a null list, so the listener gets the
 * same message code whether the listing succeeded or failed. Per-item progress is ignored, so
 * single items are not forwarded from this callback.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderItem;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EPDStatus;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.IPaginatedList;
import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderStorageManager.IPDFolderBrowsableCallback;
import com.minonia.util.Log;

class CloudSdkHelper$FolderPagesCallback implements IPDFolderBrowsableCallback {
    /**
     * Listener for listing results; not final, but assigned only in the constructor.
     */
    CloudSdkHelper.SDKListenerList listenerList;
    CloudSdkHelper helper;

    CloudSdkHelper$FolderPagesCallback(CloudSdkHelper helper, CloudSdkHelper.SDKListenerList listenerList) {
        this.helper = helper;
        this.listenerList = listenerList;
    }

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

    @Override // com.minonia.cloudsdk.api.pdstorage.media.IPDFolderStorageManager.IPDFolderBrowsableCallback
    public void onEnd(String operationId, IPDFolderKey key, IPaginatedList paginatedList) {
        // The list is posted before its pages are read, so the listener gets the list message
        // ahead of anything readPages posts under the same code 19.
        CloudSdkHelper.postPagesParameters(this.helper, 19, 0, new CloudSdkHelper$MsgPagesParameters(this.helper, this.listenerList, paginatedList));
        try {
            // readPages can throw CloudSDKException; catching it keeps the failure out of the
            // SDK's callback, and the list already posted stays delivered. Unlike the group space
            // callback, this call is made without checking the list for null.
            CloudSdkHelper.readPages(this.helper, 19, this.listenerList, paginatedList);
        } catch (CloudSDKException e) {
            Log log = this.helper.mLog;
            String tag = CloudSdkHelper.TAG;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("listFolder - cannot readPages ");
            stringBuilder.append(e);
        }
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
        // A failed listing reaches the listener as a null list with status 1, and the exception
        // itself is not posted.
        CloudSdkHelper.postPagesParameters(this.helper, 19, 1, new CloudSdkHelper$MsgPagesParameters(this.helper, this.listenerList, null));
    }

    @Override // com.minonia.cloudsdk.api.pdstorage.media.IPDFolderStorageManager.IPDFolderBrowsableCallback
    public void onProgressItem(String operationId, IPDFolderItem item, int index, EPDStatus status) {
    }
}
