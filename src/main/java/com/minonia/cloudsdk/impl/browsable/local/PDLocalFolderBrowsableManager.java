/*
 * Browses a local folder's contents one page at a time. retrieveContentList starts at page 1 and
 * falls back to the root folder when no key is given. fetchPage reuses the key stored on an
 * earlier operation's thread to load the next page. Both queue a task through retrieveFolderPage
 * that checks access, asks the local storage controller to fill a folder item with one page for
 * this account, sorting and filter, and builds a paginated list with page totals. Every exit path
 * of the task removes its operation.
 */
package com.minonia.cloudsdk.impl.browsable.local;

import android.content.Context;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDPaginatedListCallback;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager.IPDBrowsableCallback;
import com.minonia.cloudsdk.api.pdbrowsable.IPDFolderBrowsableManager;
import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderKey;
import com.minonia.cloudsdk.impl.BPDManager.BPDOperationThread;
import com.minonia.cloudsdk.impl.BPDManager.OperationTask;
import com.minonia.cloudsdk.impl.PDStorageControllerFactory;
import com.minonia.cloudsdk.impl.api.PaginatedListImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.IPageScrolling;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderKey;

public class PDLocalFolderBrowsableManager extends BPDLocalBrowsableManager<IPDFolderKey, IPDFolderItem> implements IPDFolderBrowsableManager, IPageScrolling<IPDFolderKey, IPDFolderItem> {
    public PDLocalFolderBrowsableManager(Context context, String accountId) {
        super();
        // The context and account id stored by init are read later by the queued task.
        this.init(context, accountId);
    }

    @Override
    public final void release() {
        super.release();
    }

    @Override
    public String retrieveContentList(IPDFolderKey localKey, String sorting, int pageSize, String filter, IPDBrowsableCallback<IPDFolderKey,IPDFolderItem> callback) {
        // A null key means the root folder, so callers can browse from the top without building a
        // key.
        Object folderKey = localKey;
        if(folderKey == null) {
            folderKey = PDFolderKey.getRoot();
        }

        // Sorting and filter apply to this first page only; fetchPage passes null for both.
        return this.retrieveFolderPage((PDFolderKey)folderKey, sorting, pageSize, 1, filter, callback, (IPDPaginatedListCallback)null);
    }

    private String retrieveFolderPage(final PDFolderKey key, final String sorting, final int pageSize, final int page, final String filter, final IPDBrowsableCallback<IPDFolderKey, IPDFolderItem> callback, final IPDPaginatedListCallback paginatedListCallback) {
        OperationTask operationTask = new OperationTask() {
            @Override
            public void run() {
                try {
                    // Access is checked before onStart, so an access failure reaches the browse
                    // callback only as onError.
                    CloudSDKException ex = PDLocalFolderBrowsableManager.this.getAccessError();
                    if(ex != null) {
                        throw new PDStorageManagerException(ex);
                    }

                    if(callback != null) {
                        callback.onStart(this.getOperationId(), key);
                    }

                    PDFolderItem folderItem = new PDFolderItem(key);
                    // The controller fills folderItem with the entries of the requested page, and
                    // its return value is used as the total entry count for the folder.
                    int totalContents = PDStorageControllerFactory.getLocalStorageController(PDLocalFolderBrowsableManager.this.context)
                            .uploadToFolder(PDLocalFolderBrowsableManager.this.accountId, folderItem, sorting, pageSize, page, filter, PDLocalFolderBrowsableManager.this.getAccessInfo());
                    PaginatedListImpl paginatedList = PDLocalFolderBrowsableManager.this.contentsToList(folderItem, page);
                    paginatedList.setTotalNumberOfItems(totalContents);
                    if(totalContents > 0) {
                        // This rounds up. For example, 40 items at 20 per page gives 2 pages with
                        // no remainder, and 41 items would give 3. pageSize must be above zero, or
                        // a positive total throws ArithmeticException.
                        paginatedList.setNumberOfPages(totalContents / pageSize + (totalContents % pageSize > 0?1:0));
                    } else {
                        paginatedList.setNumberOfPages(0);
                    }

                    paginatedList.setPageSize(pageSize);
                    // The operation id stored on the list is the one fetchPage later uses to find
                    // this operation's thread and key.
                    paginatedList.setScrolling(PDLocalFolderBrowsableManager.this, this.getOperationId());
                    if(callback != null) {
                        callback.onEnd(this.getOperationId(), key, paginatedList);
                    }

                    if(paginatedListCallback != null) {
                        paginatedListCallback.onSuccess(paginatedList);
                    }
                } catch (PDStorageManagerException e) {
                    if(callback != null) {
                        callback.onError(this.getOperationId(), key, new PDBrowsableManagerException(e));
                    }

                    if(paginatedListCallback != null) {
                        paginatedListCallback.onError(new PDBrowsableManagerException(e));
                    }
                } finally {
                    // This runs in finally, so the operation is removed on success, on a reported
                    // error and on any unchecked exception.
                    PDLocalFolderBrowsableManager.this.removeOperation(this.getOperationId());
                }

            }
        };
        return this.startOperation(EPDOperationType.RETRIEVECONTENTLIST, key, null, operationTask);
    }

    @Override
    public final String fetchPage(String operationID, int pageSize, IPage pageIn, IPDPaginatedListCallback callback) {
        BPDOperationThread operationThread = operationThreads.get(operationID);
        // There is no ONGOING check here, and pageIn must be non-null, because its index plus one
        // selects the next page. Later pages are loaded with null sorting and filter and report
        // only through the paginated callback.
        return operationThread != null?this.retrieveFolderPage((PDFolderKey)operationThread.getPDKey(), (String)null, pageSize, pageIn.getIndex() + 1, (String)null, (IPDBrowsableCallback)null, callback):null;
    }

    /**
     * Fixes the generic types of the browse callback to folder keys and items and declares nothing
     * further.
     */
    public interface IPDLocalFolderBrowsableCallback extends IPDBrowsableCallback<IPDFolderKey, IPDFolderItem> {
    }
}
