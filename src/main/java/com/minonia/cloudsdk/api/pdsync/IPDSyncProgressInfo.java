package com.minonia.cloudsdk.api.pdsync;

import java.util.Map;

/**
 * Interface providing synchronization progress information
 *
 */
public interface IPDSyncProgressInfo
{
	/**
	 * Returns item index in processing list
	 */
	public int getListIndex();
	
	/**
	 * Returns total item count in processing list
	 */
	public int getListTotal();
	
	/**
	 * Returns item amount of data transferred
	 */
	public long getItemTransferredData();
	
	/**
	 * Returns item total amount of data to be transferred
	 */
	public long getItemTotalData();
	
	/**
	 * Sync can provide additional info like relation between featured data and sync progress.
	 * 
	 * @return Map of values.
	 */
	public Map<String, Object> getAdditionalInfo();
}
