package com.minonia.cloudsdk.api.pdsearch;

import com.minonia.cloudsdk.api.IPaginatedList;

/**
 * <Br> This is the callback you must implement to interact with the SDK asynchronous responses and notifications.
 *
 */
public interface IPDSearchManager$IPDSearchCallback {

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
