package com.minonia.cloudsdk.api.pdbrowsable;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.EPDStatus;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.IPaginatedList;

/**
 * Service dedicated to browsing containers: lists their content.
 * 
 */
public interface IPDBrowsableManager<K extends IPDKey, T extends IPDItem<K>> {

	/**
	 * Lists the content of a container.
	 *
	 * @param parent the identifier
	 * @param token set by server
	 * @param limit maximum number of items to return
	 * @param orderBy the order of returned items
	 * @param callback callback to get asynchronous return
	 *
	 * @return the request id generated for this operation.
	 * @throws PDBrowsableManagerException when SDK failed
	 */
	String retrieveContentList(K parent, String token, int limit, String orderBy, IPDBrowsableManager.IPDBrowsableCallback<K, T> callback) throws PDBrowsableManagerException;

	/**
	 * This lets you stop a current operation.
	 *
	 * @param requestId returned by the operation to stop
	 */
	void cancel(String requestId);

    /**
     * This is the callback you must implement to interact with the SDK asynchronous responses and notifications.
     * 
     * @param <K> key type
     * @param <T> item type
     *
     */
    public interface IPDBrowsableCallback<K extends IPDKey, T extends IPDItem<K>> {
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
}
