/*
 * Lists groupspace shares from local storage as one page of results. retrieveContentList registers
 * an operation whose task checks access, queries the share controller for "groupspace" rows in the
 * requested or default order, and wraps the cursor through createPaginatedList. It then reports
 * start, end or error on the caller's callback. The share controller is built once in the
 * constructor and used by every retrieval. Because the whole cursor forms one page, fetchPage
 * starts no further work and returns null.
 */
package com.minonia.cloudsdk.impl.browsable.local;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDPaginatedListCallback;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager;
import com.minonia.cloudsdk.api.pdbrowsable.IPDGroupspaceBrowsableManager;
import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import com.minonia.cloudsdk.impl.api.PaginatedListImpl;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.CloudShareControllerFactory;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.ICloudShareController;
import com.minonia.cloudsdk.impl.pdstorage.media.IPageScrolling;

/**
 * Manages groupspace browsing on the local storage.
 *
 */
public class PDLocalGroupspaceBrowsableManager extends BPDLocalBrowsableManager<IPDGroupspaceKey, IPDGroupspaceItem> implements IPDGroupspaceBrowsableManager, IPageScrolling<IPDGroupspaceKey, IPDGroupspaceItem> {


    ICloudShareController cloudShareController ;

    /**
     * Constructor.
     *
     * @param context   Context.
     * @param accountId Data account id, used by this instance.
     */
    public PDLocalGroupspaceBrowsableManager(final Context context, final String accountId) {
        super();
        // Runs before the controller is created, so the inherited log and shareObject passed to
        // the factory are read only after the base setup for this context and account.
        init(context, accountId);
        this.cloudShareController = CloudShareControllerFactory.create(context, log, shareObject);

    }

    @Override
    public String retrieveContentList(final IPDGroupspaceKey key, final String order, final int limit, final String query, final IPDBrowsableCallback<IPDGroupspaceKey,IPDGroupspaceItem> callback) {
        final String operationId;
        final IPDGroupspaceKey groupspaceKey = key;
        final IPDPaginatedListCallback paginatedListCallback = null;
        final int pageIndex = 1;
        // The task reports under getOperationId() and removes that operation in its finally block
        // whether it succeeds or fails; the caller gets the id back at once.
        operationId = startOperation(EPDOperationType.RETRIEVECONTENTLIST, groupspaceKey, null, new OperationTask() {
            public void run() {
                try {
                    // An access error stops the task before onStart: it is wrapped in
                    // PDStorageManagerException so the catch below reports it through onError.
                    CloudSDKException error = getAccessError();
                    if (error != null) {
                        throw new PDStorageManagerException(error);
                    }
                    if (callback != null) {
                        callback.onStart(getOperationId(), groupspaceKey);
                    }
                    String QUERY = order;
                    // TextUtils.isEmpty treats both null and "" as empty, so a missing order falls
                    // back to newest-modified first.
                    if (TextUtils.isEmpty(order)) {
                        QUERY = "repo_modified_date DESC ";
                    }
                    Cursor cursor = cloudShareController.queryShares(QUERY,"groupspace",null);

                    if (cursor != null) {
                        // The row count sizes the single page: 37 rows give 37 items, one page and
                        // a page size of 37; an empty cursor gives 0 items and a page size of 0.
                        int totalNumberOfItems = cursor.getCount();
                        PaginatedListImpl<IPDGroupspaceKey, IPDGroupspaceItem> paginatedList = createPaginatedList(cursor, pageIndex);
                        paginatedList.setTotalNumberOfItems(totalNumberOfItems);
                        paginatedList.setNumberOfPages(1);
                        paginatedList.setPageSize(totalNumberOfItems);
                        // Registers this manager, with the operation id, as the list's
                        // page-scrolling source, so page requests from the list are routed to
                        // fetchPage with that id.
                        paginatedList.setScrolling(PDLocalGroupspaceBrowsableManager.this, getOperationId());
                        if (callback != null) {
                            callback.onEnd(getOperationId(), groupspaceKey, paginatedList);
                        }
                        if (paginatedListCallback != null) {
                            paginatedListCallback.onSuccess(paginatedList);
                        }
                    }
                } catch (PDStorageManagerException e) {
                    if (callback != null) {
                        // Access errors and other PDStorageManagerException failures reach the
                        // caller wrapped again as PDBrowsableManagerException.
                        callback.onError(getOperationId(), groupspaceKey, new PDBrowsableManagerException(e));
                    }
                    if (paginatedListCallback != null) {
                        paginatedListCallback.onError(new PDBrowsableManagerException(e));
                    }
                } finally {
                    // Runs on success, on error and when the cursor is null, so the operation is
                    // unregistered once the task ends.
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
     * Returns null for every request and starts nothing, since retrieveContentList already
     * delivers all rows in its one page.
     */
    @Override
    public final String fetchPage(final String operationId, final int pageSize, final IPage page, final IPDPaginatedListCallback callback) {
        return null;
    }


    /**
     * Create retrieved groupspace item list.
     *
     * @return Retrieved groupspace item list.
     */
    protected final PaginatedListImpl<IPDGroupspaceKey, IPDGroupspaceItem> createPaginatedList(Cursor cursor, int pageIndex) {
        // Wraps the cursor in a groupspace item list and passes both, with the page index, to the
        // inherited toPaginatedList; the cursor is not closed here.
        BPDGroupspaceItemListCursorShares itemList = new BPDGroupspaceItemListCursorShares();
        itemList.setCursor(cursor);
        return toPaginatedList(cursor, pageIndex, itemList);
    }

    /**
     * Base interface for groupspace browsable callback.
     */
    public interface IPDLocalGroupspaceBrowsableCallback extends IPDBrowsableManager.IPDBrowsableCallback<IPDGroupspaceKey, IPDGroupspaceItem> {}

}
