package com.vallevel.api.remoteaccess;

/**
 * Remote access API.
 *
 */
public interface RemoteAccess {

	/**
	 * registers a {@link RemoteAccessObserver} to listen to asynchronous responses.
	 * 
	 * @param observer
	 *            Listener for the system messages.
	 * 
	 * @throws RemoteAccessException
	 */
	void registerObserver(final RemoteAccessObserver observer)
			throws RemoteAccessException;

	/**
	 * Removes a {@link RemoteAccessObserver}.
	 * 
	 * @param observer
	 *            Listener for the system messages.
	 * 
	 * @throws RemoteAccessException
	 */
	void unregisterObserver(final RemoteAccessObserver observer)
			throws RemoteAccessException;

	  /**
     * Refreshes the activity of the contacts from the Service.
     */
    void refreshContactsActivity();

}
