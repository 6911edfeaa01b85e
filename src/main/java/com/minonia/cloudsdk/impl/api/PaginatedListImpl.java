/*
 * Holds the state of a paged listing: the current page, page size, total item count and page
 * count, all filled in through setters after construction. Further pages come from an
 * IPageScrolling source set together with a scroll token. nextPage either hands the token, size,
 * current page and callback to that source, or answers at once with this list unchanged.
 */
package com.minonia.cloudsdk.impl.api;

import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDPaginatedListCallback;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.IPaginatedList;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.impl.pdstorage.media.IPageScrolling;

/**
 * Page List class.
 * 
 * @param <K>
 *            the PD key
 * @param <T>
 *            the PD item
 */
public class PaginatedListImpl<K extends IPDKey, T extends IPDItem<K>> implements IPaginatedList {
    
    private PageImpl currentPage;
    private int pageSize;
    private int totalNumberOfItems;
    private int numberOfPages;
    private IPageScrolling<K, T> scrolling;
    private String scrollToken;
    
    @Override
    public int getTotalNumberOfItems() {
        return this.totalNumberOfItems;
    }
    
    @Override
    public IPage getCurrentPage() {
        return this.currentPage;
    }
    
    @Override
    public int getNumberOfPages() {
        return this.numberOfPages;
    }
    
    public final void setCurrentPage(PageImpl page) {
        this.currentPage = page;
    }
    
    public final void setTotalNumberOfItems(int numberOfItems) {
        this.totalNumberOfItems = numberOfItems;
    }
    
    public final void setNumberOfPages(int numberOfPages) {
        this.numberOfPages = numberOfPages;
    }
    
    public final void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
    
    /**
     * The token is stored alongside the source and passed back unchanged on each fetch.
     */
    public final void setScrolling(IPageScrolling<K, T> scrolling, String scrollToken) {
        this.scrolling = scrolling;
        this.scrollToken = scrollToken;
    }

    @Override
    public void nextPage(IPDPaginatedListCallback callback) {
        // Answers straight away, on the caller's thread, when there is no source or the current
        // page index has reached the page count; e.g. with 3 pages and current index 3 the
        // callback gets this list and no fetch happens. When a source is set, currentPage must be
        // set too, since its index is then read; a null callback is skipped.
        if (this.scrolling == null || this.currentPage.getIndex() >= this.numberOfPages) {
            if (callback != null) {
                callback.onSuccess (this);
            }
        } else {
            this.scrolling.fetchPage(this.scrollToken, this.pageSize, this.currentPage, callback);
        }
    }

    @Override
    public void gotoPageAtIndex(int index, IPDPaginatedListCallback callback)
            throws PDStorageManagerException {
        throw new PDStorageManagerException(ErrorCode.ERR_NOT_IMPLEMENTED);
        
    }
}
