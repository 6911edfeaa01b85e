package com.minonia.cloudsdk.api.pdsync;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import java.util.List;

/**
 * <p>The sync manager provides methods to synchronize typed PIM data with the cloud. The sync manager exists per PD Type (Migration/Backup/Restore) and allows user to :
 * <ul><li>Trigger data synchronization with Cloud
 * <li>Cancel current synchronisation
 * <li>retrieve last synchronization information.
 * <li>register/unregister a progress callback
 * <li>Get the user synchronization preferences
 * <li>Edit and save synchronization preferences
 * <li>Get the list of accounts eligible for synchronization
 * </ul>
 *
 * @param <K>
 * @param <T>
 * @param <P>
 * @param <S>
 *
 */
public interface IPDSyncManager<K extends IPDKey, T extends IPDItem<K>, P extends IPDSyncPreferences, S extends PDSyncParameter>
{
	/**
	 * Trigger a synchronization of the type managed by this sync manager.
	 * 
	 * @param profile
	 *            The profile to use
	 * @param parameters
	 *            The parameter for the synchronize
	 * @param callback
	 *            Synchronization callback
	 * @throws PDSyncManagerException
	 */
	public void synchronize(EPDSyncProfile profile, S parameters, IPDSyncManager.IPDSyncCallback<K, T> callback) throws PDSyncManagerException;
	
	/**
	 * <p>Cancel current synchronization operation.</p>
	 */
	public void cancel();

	/**
	 * <p>Check synchronization activity.</p>
	 * 
	 * @return true if sync is running.
	 */
	public boolean isSynchronizing();

	/**
	 * Gets the user synchronization preference for this data type.
	 * @return a {@link IPDSyncPreferences}
	 */
	public P getPreference();

	/**
	 * Stores the new synchronization preference defined for the data type.
	 * @param preferences
	 */
	public void setPreference(P preferences);

	/**
	 * Retrieves the last synchronization information.
	 * @param callback
	 *            Synchronization info callback
	 */
	public void getInfo(IPDSyncManager.IPDSyncInfoCallback callback);

	/**
	 * Retrieves the list of accounts eligible for synchronization for this data type
	 * 
	 * @param filter
	 *            The type of accounts to retrieve
	 * @param inclChildren
	 *            Whether to iterate over each child container or not
	 * @param callback
	 *            The callback to return the accounts
	 */
	public void getAccounts( EPDAccountFilter filter, boolean inclChildren, IPDSyncManager.IPDAccountsCallback callback ) throws PDSyncManagerException;

	/**
	 * Registers a sync callback observer.
	 * 
	 * @param callback
	 * @throws PDSyncManagerException
	 */
	public void registerObserver(IPDSyncManager.IPDSyncCallback<K, T> callback) throws PDSyncManagerException;

	/**
	 * Unregisters a sync callback observer.
	 * 
	 * @param callback
	 * @throws PDSyncManagerException
	 */
	public void unregisterObserver(IPDSyncManager.IPDSyncCallback<K, T> callback) throws PDSyncManagerException;

    /**
     * Callback interface for the list of accounts eligible for synchronization
     * 
     * @param <C>
     *            the class extending IPDContainer and containing all the needed information about the account
     * 
     */
    public interface IPDAccountsCallback<C extends IPDContainer>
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

    /**
     * Callback interface for synchronization.
     * 
     * @param <K>
     * @param <T>
     */
    public interface IPDSyncCallback<K extends IPDKey, T extends IPDItem<K>>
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

    /**
     * Callback interface for sync info.
     *
     */
    public interface IPDSyncInfoCallback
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
}
