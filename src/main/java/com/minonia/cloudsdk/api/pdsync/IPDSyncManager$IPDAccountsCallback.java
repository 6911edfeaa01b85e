package com.minonia.cloudsdk.api.pdsync;

import java.util.List;

/**
 * Callback interface for the list of accounts eligible for synchronization
 * 
 * @param <C>
 *            the class extending IPDContainer and containing all the needed information about the account
 * 
 */
public interface IPDSyncManager$IPDAccountsCallback<C extends IPDContainer>
{
	/**
	 * Method invoked when no more information comes
	 * @param accounts
	 * 			The list of accounts
	 */
	public void onEnd(List<C> accounts);

	/**
	 * Method invoked to notify errors
	 * @param e
	 * 			An {@link PDSyncManagerException} containing the cause of the error
	 */
	public void onError(PDSyncManagerException e);
}
