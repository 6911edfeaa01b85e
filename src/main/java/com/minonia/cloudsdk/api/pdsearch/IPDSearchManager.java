package com.minonia.cloudsdk.api.pdsearch;

import com.minonia.cloudsdk.api.IPaginatedList;

/**
 * Manager for the search service.
 * 
 */
public interface IPDSearchManager {

	/**
	 * Search through server allowed elements.
	 *
	 * @param query the query to get elements like fulltext
	 * @param token set by server
	 * @param limit number of items per page
	 * @param option a set of additional parameters
	 * @param callback notification callbacks.
	 */
	void search(String query, String token, int limit, PDSearchOption option, IPDSearchManager.IPDSearchCallback callback);

	/**
	 * Cancel all pending operations.
	 */
	void cancelOperations();

    /**
     * <Br> This is the callback you must implement to interact with the SDK asynchronous responses and notifications.
     *
     */
    public interface IPDSearchCallback {

    	/**
    	 * Called when the operation has succeeded.
    	 *
    	 * @param result to retrieve items and pages
    	 */
    	void onSuccess(IPaginatedList result);

    	/**
    	 * This method is called when an error occurred during the process.
    	 * @param err describing the error
    	 */
    	void onError(PDSearchManagerException err);
    }
}
