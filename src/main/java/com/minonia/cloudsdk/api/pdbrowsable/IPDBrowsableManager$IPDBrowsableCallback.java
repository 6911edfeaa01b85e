package com.minonia.cloudsdk.api.pdbrowsable;

import com.minonia.cloudsdk.api.EPDStatus;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.IPaginatedList;

/**
 * This is the callback you must implement to interact with the SDK asynchronous responses and notifications.
 * 
 * @param <K> key type
 * @param <T> item type
 *
 */
public interface IPDBrowsableManager$IPDBrowsableCallback<K extends IPDKey, T extends IPDItem<K>> {
	/**
	 * This method will be called to notify that the task has started and specify the id.
	 * @param requestId request identifier
	 * @param key to retrieve children
	 */
	void onStart(String requestId, K key);

	/**
	 * Called when the operation has succeeded.
	 *
	 * @param requestId request identifier
	 * @param key to retrieve children
	 * @param list to retrieve items and pages
	 */
	void onEnd(String requestId, K key, IPaginatedList list);

	/**
	 * This method is called when an error occurred during the process.
	 *
	 * @param requestId request identifier
	 * @param key to retrieve children
	 * @param exception describing the error
	 */
	void onError(String requestId, K key, PDBrowsableManagerException exception);
	
	/**
	 * The callback method that allows the app to be notified of progress details.
	 *
	 * @param requestId request identifier
	 * @param key to retrieve children
	 * @param current number of items currently processed
	 * @param total number of items to process
	 * @param page current page
	 */
	void onProgress(String requestId, K key, int current, int total, IPage page);
	
	/**
	 * The callback method that allows the app to be notified of the progress of an item.
	 *
	 * @param requestId request identifier
	 * @param item current item
	 * @param current number of items currently processed
	 * @param status item state
	 */
	void onProgressItem(String requestId, T item, int current, EPDStatus status);
}
