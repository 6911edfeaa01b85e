/*
 * Browses a playlist's music on local storage one page at a time. retrieveContentList and
 * fetchPage both funnel into startPlaylistRetrieval, which registers an operation whose task fills
 * a playlist item through the storage controller and turns it into a paginated list. The first
 * page goes to the browsable callback; later pages, requested through the list's scrolling link
 * back to fetchPage, go to the paginated-list callback. fetchPage finds the playlist key through
 * the thread registered under the given operation id.
 */
package com.minonia.cloudsdk.impl.browsable.local;

import android.content.Context;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDPaginatedListCallback;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager;
import com.minonia.cloudsdk.api.pdbrowsable.IPDPlaylistBrowsableManager;
import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDPlaylistItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDPlaylistKey;
import com.minonia.cloudsdk.impl.PDStorageControllerFactory;
import com.minonia.cloudsdk.impl.api.PaginatedListImpl;
import com.minonia.cloudsdk.impl.pdstorage.IPDStorageController;
import com.minonia.cloudsdk.impl.pdstorage.media.IPageScrolling;
import com.minonia.cloudsdk.impl.pdstorage.media.PDPlaylistItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDPlaylistKey;

/**
 * Manages music browsing on the local storage.
 *
 */
public class PDLocalPlaylistBrowsableManager extends BPDLocalBrowsableManager<IPDPlaylistKey, IPDPlaylistItem> implements IPDPlaylistBrowsableManager, IPageScrolling<IPDPlaylistKey, IPDPlaylistItem> {

    /**
     * Constructor.
     *
     * @param context   Context.
     * @param accountId Data account id, used by this instance.
     */
    public PDLocalPlaylistBrowsableManager(final Context context, final String accountId) {
        super();
        init(context, accountId);
    }

    @Override
    public String retrieveContentList(IPDPlaylistKey key, String order, int limit, String query, IPDBrowsableCallback<IPDPlaylistKey,IPDPlaylistItem> callback) {
        final String operationId;
        final IPDPlaylistKey playlistKey = key;
        // The first request always asks for page 1, using the caller's limit as the page size; the
        // key must be a PDPlaylistKey or the cast throws ClassCastException.
        operationId =
                startPlaylistRetrieval(
                        (PDPlaylistKey) playlistKey,
                        limit,
                        1,
                        callback,
                        null);

        return operationId;
    }

    @Override
    public final void release() {
        super.release();
    }

    @Override
    public final String fetchPage(final String operationId, final int pageSize, final IPage page, final IPDPaginatedListCallback callback) {
        final String resultOperationId;
        // The key is recovered from the thread registered under the given id; with no such thread
        // nothing is started and null is returned.
        BPDOperationThread operationThread = operationThreads.get(operationId);
        if (operationThread != null) {
            final IPDPlaylistKey playlistKey = (IPDPlaylistKey) operationThread.getPDKey();
            // The next page is one past the one given: for a page whose index is 1, page 2 is
            // requested.
            final int pageIndex = page.getIndex() + 1;
            resultOperationId =
                    startPlaylistRetrieval(
                            (PDPlaylistKey) playlistKey,
                            pageSize,
                            pageIndex,
                            null,
                            callback);
        } else {
            resultOperationId = null;
        }
        return resultOperationId;
    }

    /**
     * Start playlist retrieval and trigger the appropriate callback.
     *
     * @param playlistKey        Playlist key.
     * @param pageSize           Page size.
     * @param pageIndex          Page index.
     * @param callback           Callback.
     * @param paginatedListCallback Paginated list callback.
     * @return Operation id.
     */
    private String startPlaylistRetrieval(final PDPlaylistKey playlistKey, final int pageSize, final int pageIndex, final IPDBrowsableManager.IPDBrowsableCallback<IPDPlaylistKey, IPDPlaylistItem> callback, final IPDPaginatedListCallback paginatedListCallback) {
        String operationId;
        operationId = startOperation(EPDOperationType.RETRIEVECONTENTLIST, playlistKey, null, new OperationTask() {
            public void run() {
                try {
                    // An access error skips all storage work and goes straight to the catch, which
                    // reports it through whichever callback is set.
                    CloudSDKException error = getAccessError();
                    if (error != null) {
                        throw new PDStorageManagerException(error);
                    }
                    if (callback != null) {
                        callback.onStart(getOperationId(), playlistKey);
                    }
                    PDPlaylistItem playlistItem = new PDPlaylistItem(playlistKey);
                    IPDStorageController storageController = PDStorageControllerFactory.create(context);
                    // insertMediaItem fills playlistItem with the requested page of "music" items
                    // and returns the total count across all pages, which contentsToList and the
                    // page count below rely on.
                    int totalNumberOfItems = storageController.insertMediaItem(playlistItem, pageSize, pageIndex, "music", getAccessInfo());
                    PaginatedListImpl<IPDPlaylistKey, IPDPlaylistItem> paginatedList = contentsToList(playlistItem, pageIndex);
                    paginatedList.setTotalNumberOfItems(totalNumberOfItems);
                    if (totalNumberOfItems > 0) {
                        // Rounds the page count up: 45 items with a page size of 20 give 45 / 20 =
                        // 2 plus one for the remainder of 5, so 3 pages.
                        int numberOfPages = totalNumberOfItems / pageSize;
                        if (totalNumberOfItems % pageSize > 0) {
                            ++numberOfPages;
                        }
                        paginatedList.setNumberOfPages(numberOfPages);
                    }
                    else {
                        // With no items the list reports zero pages rather than one empty page.
                        paginatedList.setNumberOfPages(0);
                    }
                    paginatedList.setPageSize(pageSize);
                    // Links the list back to this manager under the operation id, which is the id
                    // fetchPage later looks up to request the following page.
                    paginatedList.setScrolling(PDLocalPlaylistBrowsableManager.this, getOperationId());
                    if (callback != null) {
                        callback.onEnd(getOperationId(), playlistKey, paginatedList);
                    }
                    if (paginatedListCallback != null) {
                        paginatedListCallback.onSuccess(paginatedList);
                    }
                } catch (CloudSDKException e) {
                    if (callback != null) {
                        callback.onError(getOperationId(), playlistKey, new PDBrowsableManagerException(e));
                    }
                    if (paginatedListCallback != null) {
                        paginatedListCallback.onError(new PDBrowsableManagerException(e));
                    }
                } finally {
                    // Unregisters the operation on every path, including failure.
                    removeOperation(getOperationId());
                }
            }
        });
        return operationId;
    }

    /**
     * Base interface for playlist browsable callback.
     */
    public interface IPDLocalPlaylistBrowsableCallback extends IPDBrowsableManager.IPDBrowsableCallback<IPDPlaylistKey, IPDPlaylistItem> {}
}
