package com.minonia.cloudsdk.api.pdsync;

import java.util.List;

/**
 * Interface providing last synchronization information
 *
 */
public interface IPDSyncInfo
{
	/**
	 * Returns last sync status
	 */
	public EPDSyncResultCode getLastSyncStatus();
	
	/**
	 * Returns the time in UTC milliseconds since January 1, 1970 of the last successful sync
	 * @return 0 if never synchronized
	 */
	public long getLastSyncSuccessTime();
	
	/**
	 * Returns number of newly synced items
	 */
	public int getLastSyncNewItems();
	
	/*
	 * Progress related information
	 */
	
	/**
	 * Returns progress total count.
	 * @return 0 if synchronization is not in progress
	 */
	public int getPendingCount();
	
	/**
	 * Returns count of already synced items (add or removed or updated).
	 * @return 0 if synchronization is not in progress
	 */
	public int getTotalSyncedCount();
	
	/**
	 * Returns the count of items in the Cloud
	 * @return 0 if not connected or failure
	 */
	public int getTotalServerCount();

	/**
	 * Returns the count of items to restore
	 * @return 0 if not connected or failure
	 */
	public int getTotalCountToRestore();
	
	/**
	 * Gets sync additional information. Can be empty.
	 * @return
	 * 		A List of object depending on the implementation
	 */
	public List<Object> getSyncAdditionalInfo();
}
