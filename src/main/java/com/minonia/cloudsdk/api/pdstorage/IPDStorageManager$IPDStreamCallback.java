package com.minonia.cloudsdk.api.pdstorage;

import java.io.InputStream;

/**
 * Callback method when the operation has produced a stream.
 * 
 * @param <K> item identifier type
 */
public interface IPDStorageManager$IPDStreamCallback<K> {
	/**
	 * Returns an input stream of the operation.
	 * 
	 * @param manager manager identifier
	 * @param key item identifier
	 * @param stream to transfer data to destination
	 */
	void onStart(String manager, K key, InputStream stream);

	/**
	 * This method is called when an error occurred during the process.
	 *  
	 * @param manager manager identifier
	 * @param key item identifier
	 * @param error when fail
	 */
	void onError(String manager, K key, PDStorageManagerException error);

}
