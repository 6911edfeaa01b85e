/*
 * Lists every item in local storage as one page of repository results. retrieveContentList
 * registers an operation whose task checks access, takes a cursor over all items from a storage
 * controller created per run, and wraps it through createPaginatedList. Start, end and error are
 * reported on the caller's callback. Since everything arrives in that single page, fetchPage
 * starts no work and returns null.
 */
package com.minonia.cloudsdk.impl.browsable.local;

import android.content.Context;
import android.database.Cursor;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDPaginatedListCallback;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager;
import com.minonia.cloudsdk.api.pdbrowsable.IPDRepositoryBrowsableManager;
import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;
import com.minonia.cloudsdk.impl.PDStorageControllerFactory;
import com.minonia.cloudsdk.impl.api.PaginatedListImpl;
import com.minonia.cloudsdk.impl.pdstorage.IPDStorageController;
import com.minonia.cloudsdk.impl.pdstorage.media.IPageScrolling;

/**
 * Manages repository browsing on the local storage.
 *
 */
public class PDLocalRepositoryBrowsableManager extends BPDLocalBrowsableManager<IPDRepositoryKey, IPDRepositoryItem> implements IPDRepositoryBrowsableManager, IPageScrolling<IPDRepositoryKey, IPDRepositoryItem> {

    /**
     * Constructor.
     *
     * @param context   Context.
     * @param accountId Data account id, used by this instance.
     */
    public PDLocalRepositoryBrowsableManager(final Context context, final String accountId) {
        super();
        init(context, accountId);
    }

    @Override
    public String retrieveContentList(final IPDRepositoryKey key, final String order, final int limit, final String query, final IPDBrowsableCallback<IPDRepositoryKey,IPDRepositoryItem> callback) {
        final String operationId;
        final IPDRepositoryKey repositoryKey = key;
        final IPDPaginatedListCallback paginatedListCallback = null;
        final int pageIndex = 1;
        // The caller receives the operation id at once; the task reports under getOperationId()
        // and unregisters the operation in its finally block.
        operationId = startOperation(EPDOperationType.RETRIEVECONTENTLIST, repositoryKey, null, new OperationTask() {
            public void run() {
                try {
                    // An access error is thrown as PDStorageManagerException before onStart, so
                    // the caller sees only onError in that case.
                    CloudSDKException error = getAccessError();
                    if (error != null) {
                        throw new PDStorageManagerException(error);
                    }
                    if (callback != null) {
                        callback.onStart(getOperationId(), repositoryKey);
                    }
                    IPDStorageController storageController = PDStorageControllerFactory.create(context);
                    getAccessInfo();
                    // The cursor spans all stored items, whatever key, order, limit or query was
                    // passed in.
                    Cursor cursor = storageController.getAllItemsCursor();
                    if (cursor != null) {
                        // The count sizes the single page: 120 rows give 120 items, one page and a
                        // page size of 120; an empty cursor yields a page size of 0.
                        int totalNumberOfItems = cursor.getCount();
                        PaginatedListImpl<IPDRepositoryKey, IPDRepositoryItem> paginatedList = createPaginatedList(cursor, pageIndex);
                        paginatedList.setTotalNumberOfItems(totalNumberOfItems);
                        paginatedList.setNumberOfPages(1);
                        paginatedList.setPageSize(totalNumberOfItems);
                        // Registers this manager, with the operation id, as the list's scrolling
                        // source, so page requests from the list reach fetchPage.
                        paginatedList.setScrolling(PDLocalRepositoryBrowsableManager.this, getOperationId());
                        if (callback != null) {
                            callback.onEnd(getOperationId(), repositoryKey, paginatedList);
                        }
                        if (paginatedListCallback != null) {
                            paginatedListCallback.onSuccess(paginatedList);
                        }
                    }
                } catch (PDStorageManagerException e) {
                    if (callback != null) {
                        // The storage exception is wrapped as PDBrowsableManagerException before
                        // it reaches the caller.
                        callback.onError(getOperationId(), repositoryKey, new PDBrowsableManagerException(e));
                    }
                    if (paginatedListCallback != null) {
                        paginatedListCallback.onError(new PDBrowsableManagerException(e));
                    }
                } finally {
                    // Runs on success, on error and when no cursor is returned, so the operation
                    // never stays registered.
                    removeOperation(getOperationId());
                }
            }
        });
        return operationId;
    }

    @Override
    public final void release() {
        super.release();
    }

    /**
     * Returns null for every request, as all items were already delivered in the first page.
     */
    @Override
    public final String fetchPage(final String operationId, final int pageSize, final IPage page, final IPDPaginatedListCallback callback) {
        return null;
    }


    /**
     * Create retrieved repository item list.
     *
     * @return Retrieved repository item list.
     */
    protected final PaginatedListImpl<IPDRepositoryKey, IPDRepositoryItem> createPaginatedList(Cursor cursor, int pageIndex) {
        // Binds the cursor to a repository item list and passes both, with the page index, to the
        // inherited toPaginatedList; the cursor is not closed here.
        BPDRepositoryItemListCursorShares itemList = new BPDRepositoryItemListCursorShares();
        itemList.setCursor(cursor);
        return toPaginatedList(cursor, pageIndex, itemList);
    }

    /**
     * Base interface for repository browsable callback.
     */
    public interface IPDLocalRepositoryBrowsableCallback extends IPDBrowsableManager.IPDBrowsableCallback<IPDRepositoryKey, IPDRepositoryItem> {}

}
