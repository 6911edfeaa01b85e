/*
 * Runs a search as a background operation task. After an access check, the query is split on " AND
 * " to find its dataType term, and that term is stripped. The rest of the query goes either to the
 * cloud share controller for GroupSpace or to the storage controller for File. The returned cursor
 * is wrapped in a matching item-list cursor and packed by buildPaginatedList into a one-page list
 * of all rows. That list goes to the caller's onSuccess, and a PDSearchManagerException goes to
 * onError instead. The operation id is removed on success and on failure alike.
 */
package com.minonia.cloudsdk.impl.pdsearch;

import android.content.Context;
import android.database.Cursor;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDPaginatedListCallback;
import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;
import com.minonia.cloudsdk.api.pdsearch.IPDSearchManager.IPDSearchCallback;
import com.minonia.cloudsdk.api.pdsearch.PDSearchManagerException;
import com.minonia.cloudsdk.api.pdsearch.PDSearchOption;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.impl.BPDManager;
import com.minonia.cloudsdk.impl.PDStorageControllerFactory;
import com.minonia.cloudsdk.impl.api.BPDItemListCursor;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.PageImpl;
import com.minonia.cloudsdk.impl.api.PaginatedListImpl;
import com.minonia.cloudsdk.impl.browsable.local.BPDGroupspaceItemListCursorShares;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.CloudShareControllerFactory;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.ICloudShareController;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Relies on inherited members used below: init, startSearch, getAccessError, getOperationId,
 * removeOperation, createEmptyList and the context and log fields.
 */
public class PDSearchManager extends BPDSearchManager
{
    /**
     * Created once in the constructor and used only for GroupSpace searches; it has package
     * access, not private.
     */
    ICloudShareController cloudShareController;
    /**
     * Constructor.
     *
     * @param context the Application context
     * @param email the account identifier handed to the base manager
     */
    public PDSearchManager(Context context, String email)
    {
        // init runs first, before the share controller is built from the same context and the
        // inherited log.
        init(context, email);
        cloudShareController = CloudShareControllerFactory.create(context, log, CloudSDKShareObjectImpl.getInstance());
    }

    @Override
    public void search(final String query, final String order, final int page,
                       final PDSearchOption option, final IPDSearchCallback callback)
    {
        startSearch(EPDOperationType.SEARCH, callback, new BPDManager.OperationTask() {
            @Override
            public void run()
            {
                IPDPaginatedListCallback<IPDFileKey, IPDFileItem> oldPagedList = null;
                try {

                    // A pending access error aborts the search before the query is parsed, and
                    // reaches the callback wrapped as a PDSearchManagerException.
                    CloudSDKException accessException = getAccessError();
                    if (accessException != null)
                    {
                        throw new PDSearchManagerException(accessException);
                    }
                    // Splitting is on the exact, case-sensitive string " AND " with its spaces;
                    // e.g. "title:a AND dataType:File" yields ["title:a", "dataType:File"].
                    ArrayList<String> words = new ArrayList<>(Arrays.asList(query.split(" AND ")));

                    String datatype = "";
                    // The first word containing the marker wins; the value is that word from
                    // character 9, the marker's length, to its end, so "dataType:File" gives
                    // "File".
                    for (String word : words)
                    {
                        if (word.contains("dataType:"))
                        {
                            datatype = word.substring("dataType:".length(), word.length());
                            break;
                        }
                    }

                    // A query with no dataType term, or with an empty value such as "title:a AND
                    // dataType:", is rejected as INVALID_PARAMETER.
                    if(datatype.isEmpty()) {
                        throw new PDSearchManagerException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
                    }

                    // The three replacements cover the term's three positions: after other terms,
                    // before them, or alone. E.g. "title:a AND dataType:File" becomes "title:a",
                    // and "dataType:File" alone becomes an empty query.
                    String resultQuery = query.replace(" AND dataType:" + datatype,"").replace("dataType:" + datatype + " AND ","").replace("dataType:" + datatype,"");
                    Cursor cursor = null;

                    BPDItemListCursor itemListCursor;
                    // The value is matched ignoring case, so "groupspace" and "FILE" are accepted;
                    // any other value is INVALID_PARAMETER.
                    if(datatype.equalsIgnoreCase("GroupSpace"))
                    {
                        cursor = cloudShareController.search(resultQuery, order, option);
                        itemListCursor = new BPDGroupspaceItemListCursorShares();
                        // setCursor must run before the list is built, since buildPaginatedList
                        // attaches only itemListCursor to the page, not the raw cursor.
                        itemListCursor.setCursor(cursor);
                    }
                    else if(datatype.equalsIgnoreCase("File"))
                    {
                        cursor = PDStorageControllerFactory.getStorageController(context).searchItems(resultQuery, order, option);
                        itemListCursor = new BPDItemListCursorFileSearch();
                        itemListCursor.setCursor(cursor);
                    }
                    else
                    {
                        throw new PDSearchManagerException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
                    }

                    // A null cursor from either controller is reported as ERR_ILLEGAL, so
                    // buildPaginatedList's empty-list branch is not reached from here.
                    if (cursor == null) {
                        throw new PDSearchManagerException(CloudSDKException.ErrorCode.ERR_ILLEGAL);
                    }

                    // All rows form a single page: with 25 rows the list reports 25 items, 1 page
                    // and a page size of 25; with no rows both counts are 0.
                    int totalCount = cursor.getCount();

                    // The page index passed here is always 1.
                    PaginatedListImpl<IPDFileKey, IPDFileItem> iPDItemPaginatedList = buildPaginatedList(cursor, 1, itemListCursor);

                    iPDItemPaginatedList.setTotalNumberOfItems(totalCount);
                    iPDItemPaginatedList.setNumberOfPages(1);
                    iPDItemPaginatedList.setPageSize(totalCount);

                    iPDItemPaginatedList.setScrolling(null, getOperationId());
                    if (callback != null) {
                        callback.onSuccess(iPDItemPaginatedList);
                    }
                    if(oldPagedList != null)
                    {
                        oldPagedList.onSuccess(iPDItemPaginatedList);
                    }
                }
                catch (PDSearchManagerException pe)
                {
                    // Only PDSearchManagerException is caught; it is wrapped in a fresh
                    // PDSearchManagerException before reaching onError.
                    if(callback != null)
                    {
                        callback.onError(new PDSearchManagerException(pe));
                    }
                    if(oldPagedList != null)
                    {
                        oldPagedList.onError(new PDBrowsableManagerException(pe));
                    }
                }
                finally
                {

                    // Runs on success and on failure, so the operation id is released whichever
                    // way the task ends.
                    removeOperation(getOperationId());
                }
            }
        });

    }

    /**
     * Empty, so calling it stops no running search.
     */
    @Override
    public void cancelOperations()
    {
    }

    /**
     * Set the currentPage field for the paginated list that will be returned to the caller.
     *
     * @param cursor A database cursor containing the items of the page
     * @param page number of the new <code>Page</code> view
     * @param itemListCursor database cursor as BPDItemListCursor
     * @return the newly constructed paginated list
     */
    protected final PaginatedListImpl<IPDFileKey, IPDFileItem> buildPaginatedList(final Cursor cursor, final int page, final BPDItemListCursor itemListCursor)
    {
        PaginatedListImpl<IPDFileKey, IPDFileItem> iPDItemPaginatedList =null;

        // A null cursor gives createEmptyList(page). Otherwise a new list gets one PageImpl whose
        // index is page and whose items come from itemListCursor, which must already wrap the
        // cursor.
        if (cursor == null)
        {
            iPDItemPaginatedList = createEmptyList(page);
        }
        else
        {
            iPDItemPaginatedList = new PaginatedListImpl<IPDFileKey, IPDFileItem>();
            PageImpl<IPDFileKey, IPDFileItem> pageImpl = new PageImpl<IPDFileKey, IPDFileItem>();
            pageImpl.setIndex(page);
            pageImpl.setItems(itemListCursor);
            iPDItemPaginatedList.setCurrentPage(pageImpl);
        }

        return iPDItemPaginatedList;
    }

}
