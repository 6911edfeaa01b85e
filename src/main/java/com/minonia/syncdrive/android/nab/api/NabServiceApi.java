package com.minonia.syncdrive.android.nab.api;

import android.content.Context;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;

import com.minonia.util.Log;

import java.util.Map;

/**
 * Entry point to the synchronization service. connect, login, logout and importSim take an
 * IOperationObserver that is told when the operation ends. login also returns an OperationResult
 * for the request itself. The synchronization, remote access and push notification controllers are
 * reached through their getters. setAccountFilePath reports success as a boolean rather than
 * through an observer.
 */
public interface NabServiceApi {
    /**
     * Connect to the synchronization service.
     * 
     * @param p_ApiContext
     *            The context.
     * @param p_ApiLog
     *            The Log utility.
     * @param p_IobservablePhoneApiCommand
     *            The observer notified when the connect operation ends.
     */
    public void connect(Context p_ApiContext, Log p_ApiLog, IOperationObserver p_IobservablePhoneApiCommand) throws NabException;

    /**
     * Disconnect from the synchronization service.
     */
    public void disconnect();

    /**
     * Login on the synchronization service.
     * 
     * @param p_iLoginCredentials
     *            A map containing the login parameters.
     * @param p_iLoginObserver
     *            The observer in charge to receive the login command result.
     * @return An OperationResult for the login request.
     */
    public OperationResult login(Map<String, Object> p_iLoginCredentials, IOperationObserver p_iLoginObserver);

    /**
     * Logout from the synchronization service.
     * 
     * @param p_iLogoutCredentials
     *            A map containing the logout parameters.
     * @param p_iLogoutObserver
     *            The observer in charge to receive the logout command result.
     */
    public void logout(Map<String, Object> p_iLogoutCredentials, IOperationObserver p_iLogoutObserver);

    /**
     * Give the access to the synchronization part for the service.
     * 
     * @return The access to the synchronization controller.
     */
    public SynchronizationApi getSynchronization();

    /**
     * Access to the remote access mechanisms for the service.
     * 
     * @return The remote access controller.
     */
    public RemoteAccessApi getRemoteAccess();

    /**
     * Access to the push notification mechanism of the service.
     * 
     * @return The push notification controller.
     */
    public PushNotificationApi getPushNotification();

    /**
     * Import the SIM contacts.
     * 
     * @param p_iImportParameters
     *            A map containing the import parameters.
     * @param p_ImportProgressListener
     *            Observer to give progress notification during the import.
     * @param p_iImportObserver
     *            The observer in charge to follow the import work.
     */
    public void importSim(Map<String, Object> p_iImportParameters, IContactsImportProgressListener p_ImportProgressListener, IOperationObserver p_iImportObserver);

    /**
     * Specify application user/account configuration file
     * @param p_accountFilePath The full path of Account file location
     * @return Returns true on success, false otherwise
     */
    public boolean setAccountFilePath(String p_accountFilePath);

}
