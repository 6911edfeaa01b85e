package com.minonia.cloudsdk.api.pdstorage;

/**
 * Clouds storage information.
 * 
 */
public interface IPDStorageInfo {

	/**
	 * Returns the total size of a storage.
	 *
	 * @return total
	 */
	long getTotal();

	/**
	 * Returns the free size of a storage.
	 *
	 * @return available
	 */
	long getAvailable();

	/**
	 * Returns the number of files in the storage.
	 *
	 * @return number
	 */
	long getFilesCount();

	/**
	 * Returns the amount of folders of a storage.
	 *
	 * @return amount
	 */
	long getFoldersCount();
}
