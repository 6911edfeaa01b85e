package com.minonia.cloudsdk.api.pdsync;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;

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
	public void synchronize(EPDSyncProfile profile, S parameters, IPDSyncManager$IPDSyncCallback<K, T> callback) throws PDSyncManagerException;
	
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
	public void getInfo(IPDSyncManager$IPDSyncInfoCallback callback);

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
	public void getAccounts( EPDAccountFilter filter, boolean inclChildren, IPDSyncManager$IPDAccountsCallback callback ) throws PDSyncManagerException;

	/**
	 * Registers a sync callback observer.
	 * 
	 * @param callback
	 * @throws PDSyncManagerException
	 */
	public void registerObserver(IPDSyncManager$IPDSyncCallback<K, T> callback) throws PDSyncManagerException;

	/**
	 * Unregisters a sync callback observer.
	 * 
	 * @param callback
	 * @throws PDSyncManagerException
	 */
	public void unregisterObserver(IPDSyncManager$IPDSyncCallback<K, T> callback) throws PDSyncManagerException;
}
