/*
 * Browses the media of a local album one page at a time. retrieveContentList starts at page 1 and
 * reports through a browse callback, while fetchPage finds an earlier operation by id and loads
 * the page after the one it is given, reporting through a paginated-list callback. Both go through
 * retrieveAlbumPage. It queues a task that checks access, has the local storage controller fill an
 * album item with one page of image and video entries, and builds a paginated list with page
 * totals. The task then notifies whichever callbacks are set and removes its operation.
 */
package com.minonia.cloudsdk.impl.browsable.local;

import android.content.Context;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EPDOperationState;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDPaginatedListCallback;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.pdbrowsable.IPDAlbumBrowsableManager;
import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager.IPDBrowsableCallback;
import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumKey;
import com.minonia.cloudsdk.impl.BPDManager.BPDOperationThread;
import com.minonia.cloudsdk.impl.BPDManager.OperationTask;
import com.minonia.cloudsdk.impl.PDStorageControllerFactory;
import com.minonia.cloudsdk.impl.api.PaginatedListImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.IPageScrolling;
import com.minonia.cloudsdk.impl.pdstorage.media.PDAlbumItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDAlbumKey;

public class PDLocalAlbumBrowsableManager extends BPDLocalBrowsableManager<IPDAlbumKey, IPDAlbumItem> implements IPDAlbumBrowsableManager, IPageScrolling<IPDAlbumKey, IPDAlbumItem> {
    public PDLocalAlbumBrowsableManager(Context context, String accountId) {
        super();
        // init must run before any retrieval, because the tasks read the context and access info
        // that it stores.
        this.init(context, accountId);
    }

    @Override
    public final void release() {
        super.release();
    }

    @Override
    public String retrieveContentList(IPDAlbumKey localKey, String sorting, int pageSize, String filter, IPDBrowsableCallback<IPDAlbumKey,IPDAlbumItem> callback) {
        // The first request is always page 1. Only the key, page size and browse callback reach
        // the task.
        return this.retrieveAlbumPage((PDAlbumKey)localKey, pageSize, 1, callback, (IPDPaginatedListCallback)null);
    }

    @Override
    public final String fetchPage(String operationID, int pageSize, IPage pageIn, IPDPaginatedListCallback callback) {
        // The operation id is the one returned by an earlier retrieve call; its thread holds the
        // album key that is reused here.
        BPDOperationThread operationThread = operationThreads.get(operationID);
        String pageOperationId;
        // A page is loaded only while the earlier operation is still ONGOING and a current page is
        // given. The next index is the current index plus one, so page 2 is requested after page
        // 1.
        if(operationThread != null && pageIn != null && operationThread.getStateOperation() == EPDOperationState.ONGOING) {
            pageOperationId = this.retrieveAlbumPage((PDAlbumKey)operationThread.getPDKey(), pageSize, pageIn.getIndex() + 1, (IPDBrowsableCallback)null, callback);
        } else {
            Object[] logArgs = new Object[1];
            logArgs[0] = operationID;
            // A null return means no operation was started and neither callback will be called.
            pageOperationId = null;
        }
        return pageOperationId;
    }

    private String retrieveAlbumPage(final PDAlbumKey key, final int pageSize, final int page, final IPDBrowsableCallback<IPDAlbumKey, IPDAlbumItem> callback, final IPDPaginatedListCallback paginatedListCallback) {
        OperationTask operationTask = new OperationTask() {
            @Override
            public void run() {
                try {
                    // Access is checked before onStart, so on an access error the browse callback
                    // gets onError without ever getting onStart.
                    CloudSDKException ex = PDLocalAlbumBrowsableManager.this.getAccessError();
                    if(ex != null) {
                        throw new PDStorageManagerException(ex);
                    }

                    if(callback != null) {
                        callback.onStart(this.getOperationId(), key);
                    }

                    PDAlbumItem albumItem = new PDAlbumItem(key);
                    // The controller fills albumItem with the requested page of entries of the
                    // "image-video" kind and returns the total count for the whole album, not only
                    // for this page.
                    int totalContents = PDStorageControllerFactory.getLocalStorageController(PDLocalAlbumBrowsableManager.this.context)
                            .updateMediaItemField(albumItem, Integer.valueOf(pageSize), page, "image-video", PDLocalAlbumBrowsableManager.this.getAccessInfo());
                    PaginatedListImpl paginatedList = PDLocalAlbumBrowsableManager.this.contentsToList(albumItem, page);
                    paginatedList.setTotalNumberOfItems(totalContents);
                    if(totalContents > 0) {
                        // This rounds up. For example, 25 items at 10 per page gives 2 full pages
                        // plus 1 partial page, so 3 pages. pageSize must be above zero here,
                        // because a positive total divided by zero throws ArithmeticException.
                        paginatedList.setNumberOfPages(totalContents / pageSize + (totalContents % pageSize > 0?1:0));
                    } else {
                        paginatedList.setNumberOfPages(0);
                    }

                    paginatedList.setPageSize(pageSize);
                    // The list keeps this manager and the operation id so that later page requests
                    // can come back through fetchPage with the same id.
                    paginatedList.setScrolling(PDLocalAlbumBrowsableManager.this, this.getOperationId());
                    // Either callback may be null: retrieveContentList passes only the browse
                    // callback, and fetchPage passes only the paginated one.
                    if(callback != null) {
                        callback.onEnd(this.getOperationId(), key, paginatedList);
                    }

                    if(paginatedListCallback != null) {
                        paginatedListCallback.onSuccess(paginatedList);
                    }
                } catch (CloudSDKException e) {
                    if(callback != null) {
                        callback.onError(this.getOperationId(), key, new PDBrowsableManagerException(e));
                    }

                    if(paginatedListCallback != null) {
                        paginatedListCallback.onError(new PDBrowsableManagerException(e));
                    }
                }

                // Reached after success or a caught CloudSDKException. An unchecked exception
                // leaves the task before this line, and the operation then stays registered.
                PDLocalAlbumBrowsableManager.this.removeOperation(this.getOperationId());
            }
        };
        // The task receives its key and callbacks through the closure, so the operation thread
        // itself carries no storage callback.
        return this.startOperation(EPDOperationType.RETRIEVECONTENTLIST, key, null, operationTask);
    }

    /**
     * Fixes the generic types of the browse callback to album keys and items and declares nothing
     * further.
     */
    public interface IPDLocalAlbumBrowsableCallback extends IPDBrowsableCallback<IPDAlbumKey, IPDAlbumItem> {
    }
}
