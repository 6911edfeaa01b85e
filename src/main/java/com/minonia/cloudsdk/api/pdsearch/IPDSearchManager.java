package com.minonia.cloudsdk.api.pdsearch;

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
	void search(String query, String token, int limit, PDSearchOption option, IPDSearchManager$IPDSearchCallback callback);

	/**
	 * Cancel all pending operations.
	 */
	void cancelOperations();
}
