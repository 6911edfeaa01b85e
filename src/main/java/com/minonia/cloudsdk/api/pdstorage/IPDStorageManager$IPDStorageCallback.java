package com.minonia.cloudsdk.api.pdstorage;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;

/**
 * This is the callback you must implement to interact with the SDK asynchronous responses
 * and notifications of {@link IPDStorageManager} operations.
 * 
 * @param <K> item identifier type
 * @param <T> item type
 */
public interface IPDStorageManager$IPDStorageCallback<K extends IPDKey, T extends IPDItem<K>> {

	/**
	 * This method will be called to notify that the task has started and specify the id.
	 * @param operationId operation identifier
	 * @param key item identifier
	 */
	void onStart(String operationId, K key);

	/**
	 * Called when the operation has succeeded.
	 * 
	 * @param operationId operation identifier
	 * @param item the new or updated item
	 */
	void onEnd(String operationId, T item);

	/**
	 * This method is called when an error occurred during the process.
	 *  
	 * @param operationId operation identifier
	 * @param key item identifier
	 * @param error the problem
	 */
	void onError(String operationId, K key, PDStorageManagerException error);

	/**
	 * This method is called to notify the current advancement.
	 * @param operationId operation identifier
	 * @param key for key
	 * @param progress information.
	 */
	void onProgress(String operationId, K key, IPDStorageProgressInfo progress);
	
}
