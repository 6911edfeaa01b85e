package com.minonia.cloudsdk.api.pdsync;

/**
 * Callback interface for sync info.
 *
 */
public interface IPDSyncManager$IPDSyncInfoCallback
{
	/**
	 * Method triggered on success.
	 * 
	 * @param lastSyncInfo
	 */
	public void onEnd(IPDSyncInfo lastSyncInfo);

	/**
	 * Method invoked to notify the eventual errors.
	 * 
	 * @param e
	 */
	public void onError(PDSyncManagerException e);
}
