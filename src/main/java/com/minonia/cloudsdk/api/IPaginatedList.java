/*
 * Paginated result that reports page and item totals, holds the current page, and loads the next
 * page or a page by index, taking an IPDPaginatedListCallback for each load.
 */
package com.minonia.cloudsdk.api;

import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;

public interface IPaginatedList {
	
	int getNumberOfPages();

	int getTotalNumberOfItems();
	
	void gotoPageAtIndex(int index, IPDPaginatedListCallback callback) throws PDStorageManagerException; //go to specific page

	void nextPage(IPDPaginatedListCallback callback); //get next page

	IPage getCurrentPage();
}
