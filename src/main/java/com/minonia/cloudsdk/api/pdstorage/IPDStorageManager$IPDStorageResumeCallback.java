package com.minonia.cloudsdk.api.pdstorage;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDOperation;

import java.io.File;

/**
 * This is the callback you must implement to interact with the SDK asynchronous responses
 * and notifications of resumed operations.
 * 
 * @param <K> item identifier type
 * @param <T> item type
 */
public interface IPDStorageManager$IPDStorageResumeCallback<K extends IPDKey, T extends IPDItem<K>> {

	/**
	 * This method will be called to notify that the task has started and specify the id.
	 * @param manager manager identifier
	 * @param op the enqueued operation
	 * @param key item identifier
	 */
	void onStart(String manager, IPDOperation op, K key);

	/**
	 * Called when the operation has succeeded.
	 * 
	 * @param manager manager identifier
	 * @param op performed operation
	 * @param item the resulting item
	 * @param file resulting file
	 */
	void onEnd(String manager, IPDOperation op, T item, File file);

	/**
	 * This method is called when an error occurred during the process.
	 *  
	 * @param manager manager identifier
	 * @param op the enqueued operation
	 * @param key item identifier
	 * @param error when fail
	 */
	void onError(String manager, IPDOperation op, K key, PDStorageManagerException error);

	/**
	 * Notifies the current advancement of the transfer.
	 * 
	 * @param manager manager identifier
	 * @param op the enqueued operation
	 * @param key item identifier
	 * @param progress information about the transfer
	 */
	void onProgress(String manager, IPDOperation op, K key, IPDStorageProgressInfo progress);
}
