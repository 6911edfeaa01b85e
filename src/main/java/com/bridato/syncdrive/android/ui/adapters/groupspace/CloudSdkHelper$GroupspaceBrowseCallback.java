/*
 * Relays the browsing of a group space from the cloud SDK to a list listener, through the owning
 * helper, at three levels of detail. Each page that arrives in onProgress is posted with code 20.
 * Each item that arrives in onProgressItem is posted with code 21 along with its index. The
 * finished paginated list is posted in onEnd with code 19 and status 0. onError posts code 19 with
 * status 1 and a null list, so every browse ends in one code-19 message for the listener. onEnd
 * reads the pages only when the SDK supplies a non-null list.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;
import com.minonia.cloudsdk.api.EPDStatus;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.IPaginatedList;
import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager.IPDGroupspaceBrowsableCallback;
import com.minonia.util.Log;

class CloudSdkHelper$GroupspaceBrowseCallback implements IPDGroupspaceBrowsableCallback {
    /**
     * Owning helper; every post and every readPages call goes through it, and it supplies the
     * logger.
     */
    final CloudSdkHelper helper;
    /**
     * The one listener for all page, item and list messages of this browse.
     */
    final CloudSdkHelper.SDKListenerList listenerList;

    CloudSdkHelper$GroupspaceBrowseCallback(CloudSdkHelper helper, CloudSdkHelper.SDKListenerList listenerList) {
        this.helper = helper;
        this.listenerList = listenerList;
    }

    @Override // com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager.IPDGroupspaceBrowsableCallback
    public void onStart(String operationId, IPDGroupspaceKey key) {
        IPDGroupspaceKey groupspaceKey = key;
        Log log = this.helper.mLog;
        String tag = CloudSdkHelper.TAG;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("listGroupspace - started, operationId = ");
        stringBuilder.append(operationId);
        stringBuilder.append(" for folder = ");
        stringBuilder.append(groupspaceKey);
    }

    @Override // com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager.IPDGroupspaceBrowsableCallback
    public void onProgress(String operationId, IPDGroupspaceKey key, int pageIndex, int numberOfPages, IPage page) {
        IPDGroupspaceKey groupspaceKey = key;
        Log log = this.helper.mLog;
        String tag = CloudSdkHelper.TAG;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("listGroupspace - onProgress, operationId = ");
        stringBuilder.append(operationId);
        stringBuilder.append(" for groupspace = ");
        stringBuilder.append(groupspaceKey);
        stringBuilder.append(" numberOfPages ");
        stringBuilder.append(numberOfPages);
        // Forwards each page as it arrives, with its position and the total; for example pageIndex
        // 2 with numberOfPages 5 is posted as page 2 of 5, with status 0.
        CloudSdkHelper.postPageParameters(this.helper, 20, 0, new CloudSdkHelper$MsgPageParameters(this.helper, this.listenerList, pageIndex, numberOfPages, page));
    }

    @Override // com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager.IPDGroupspaceBrowsableCallback
    public void onEnd(String operationId, IPDGroupspaceKey key, IPaginatedList paginatedList) {
        // Posted even when the list is null, so the listener always gets the end message; only the
        // page reading below depends on the list.
        CloudSdkHelper.postPagesParameters(this.helper, 19, 0, new CloudSdkHelper$MsgPagesParameters(this.helper, this.listenerList, paginatedList));
        // Skips readPages for a null list, so a browse with no list still ends cleanly after the
        // post above.
        if (paginatedList != null) {
            try {
                // Reads the list's pages for the same listener under code 19; a CloudSDKException
                // is caught here so it never escapes into the SDK callback.
                CloudSdkHelper.readPages(this.helper, 19, this.listenerList, paginatedList);
            } catch (CloudSDKException e) {
                Log log = this.helper.mLog;
                String tag = CloudSdkHelper.TAG;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("listGroupspace - cannot readPages ");
                stringBuilder.append(e);
            }
        }
    }

    @Override // com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager.IPDGroupspaceBrowsableCallback
    public void onError(String operationId, IPDGroupspaceKey key, PDBrowsableManagerException exception) {
        IPDGroupspaceKey groupspaceKey = key;
        Log log = this.helper.mLog;
        String tag = CloudSdkHelper.TAG;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("listGroupspace - error, operationId = ");
        stringBuilder.append(operationId);
        stringBuilder.append(" for folder = ");
        stringBuilder.append(groupspaceKey);
        stringBuilder.append(" = ");
        stringBuilder.append(exception);
        if (exception != null) {
            exception.getCode();
            CloudSDKException.ErrorCode canceledCode = CloudSDKException.ErrorCode.OPERATION_CANCELED;
        }
        // The failure is posted with a null list and status 1, whatever the exception's code is.
        CloudSdkHelper.postPagesParameters(this.helper, 19, 1, new CloudSdkHelper$MsgPagesParameters(this.helper, this.listenerList, null));
    }

    @Override // com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager.IPDGroupspaceBrowsableCallback
    public void onProgressItem(String operationId, IPDGroupspaceItem item, int index, EPDStatus status) {
        // The status is not forwarded, only the item and its index.
        IPDGroupspaceItem groupspaceItem = item;
        Log log = this.helper.mLog;
        String tag = CloudSdkHelper.TAG;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("listGroupspace - onProgressItem, operationId = ");
        stringBuilder.append(operationId);
        stringBuilder.append(" for groupspace = ");
        stringBuilder.append(groupspaceItem);
        // Posts the item with its index under code 21 and status 0, independent of the page
        // messages sent with code 20.
        CloudSdkHelper.postItemParameters(this.helper, 21, 0, new CloudSdkHelper$MsgItemParameters(this.helper, this.listenerList, groupspaceItem, index));
    }
}
