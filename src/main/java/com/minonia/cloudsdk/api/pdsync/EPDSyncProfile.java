package com.minonia.cloudsdk.api.pdsync;

/**
 * The profile to use when synchronizing.
 */
public enum EPDSyncProfile
{

	/**
	 * Tells the synchronization process to perform a backup in the cloud of all items on the device.
	 */
	BACKUP,
	
	/**
	 * Tells the synchronization process to perform a restore from the cloud to the device of all items of the cloud.
	 */
	RESTORE,
	
	/**
	 * Tells the synchronization process to perform a synchronization between the device and the cloud.
	 */
	SYNC
	
}
