package com.minonia.cloudsdk.api.pdsync;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;

/**
 * Callback interface for synchronization.
 * 
 * @param <K>
 * @param <T>
 */
public interface IPDSyncManager$IPDSyncCallback<K extends IPDKey, T extends IPDItem<K>>
{
	/**
	 * Method triggered when the sync process actually starts the items  transfer with the cloud. 
	 */
	public void onStart();

	/**
	 * Method invoked to notify the eventual synchronization errors.
	 * 
	 * @param e
	 */
	public void onError(PDSyncManagerException e);

	/**
	 * Method triggered when a specific sync error (as per inserting a duplicate item for example) or operation failure has occurred while processing a
	 * specific item.
	 * @param item
	 *            The item that failed. A null item may be passed in case the error cannot be correlated to a specific item.
	 * @param pDSyncManagerException
	 */
	public void onItemError(T item, PDSyncManagerException pDSyncManagerException);

	/**
	 * Method invoked by sync during the sync operation.
	 * 
	 * @param item
	 * @param progressInfo
	 */
	public void onProgress(T item, IPDSyncProgressInfo progressInfo);

	/**
	 * Method invoked when the synchronization is completed or in case of cancellation caused by the device battery life falling below
	 * {@link IPDDeviceStateManager#getBatteryLowThreshold()} or because the user has done a sync operation from UI
	 * 
	 * @param code
	 */
	public void onEnd(EPDSyncResultCode code);
}
