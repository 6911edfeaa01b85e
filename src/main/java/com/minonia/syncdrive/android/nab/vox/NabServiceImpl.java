/*
 * Implements the service API on top of SdkAccess. connect creates the SDK instance and must come
 * first, since every other call uses the sdkAccess and log it sets. login, logout and importSim
 * start SDK work that ends later in a callback. Each stores the caller's observer in the
 * package-visible observer field and creates a listener that calls onEnd once and then clears that
 * field. Only one observer is held at a time, so starting an operation replaces the pending one.
 * The remote access, synchronization and push sub-APIs are created lazily and released in
 * disconnect before the SDK is closed.
 */
package com.minonia.syncdrive.android.nab.vox;

import android.content.Context;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.vallevel.api.contactsimport.Account;
import com.vallevel.api.contactsimport.ContactsImport;
import com.vallevel.api.contactsimport.ContactsImportException;
import com.vallevel.api.userdirectory.AccountParameterKey;
import com.vallevel.api.userdirectory.UserDirectoryException;
import com.vallevel.api.userdirectory.UserDirectoryObserver;
import com.vallevel.api.userdirectory.UserDirectoryRetCode;
import com.minonia.syncdrive.android.nab.api.IContactsImportProgressListener;
import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.NabServiceApi;
import com.minonia.syncdrive.android.nab.api.OperationResult;
import com.minonia.syncdrive.android.nab.api.PushNotificationApi;
import com.minonia.syncdrive.android.nab.api.RemoteAccessApi;
import com.minonia.syncdrive.android.nab.api.SynchronizationApi;
import com.minonia.util.Log;

import lombok.SneakyThrows;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NabServiceImpl implements NabServiceApi {

    static final String TAG = NabServiceImpl.class.getSimpleName();

    private Context context;
    /**
     * Holds the latest login or logout listener, so disconnect can unregister it.
     */
    private CoreServiceListener listener;
    Log log;
    /**
     * Shared with the listener classes, which report through it and set it back to null.
     */
    IOperationObserver observer;
    SdkAccess sdkAccess;
    private SynchronizationImpl synchronization;
    private RemoteAccessImpl remoteAccess;
    private PushNotificationImpl pushNotification;

    @Override
    public void connect(Context context, Log log, IOperationObserver callback) {
        this.context = context;
        this.log = log;
        this.sdkAccess = new SdkAccess(this.context, this.log);
        this.sdkAccess.createSdkInstance(callback);
    }

    @Override
    public void disconnect() {

        // Clearing the observer first means any callback still arriving finds null and reports
        // nothing.
        this.observer = null;
        if (this.listener != null) {
            // The cast holds because both listener classes stored here implement
            // UserDirectoryObserver.
            this.listener.unregisterObserver2((UserDirectoryObserver) this.listener);
            this.listener = null;
        }

        if (this.synchronization != null) {
            this.synchronization.release();
        }
        if (this.remoteAccess != null) {
            this.remoteAccess.release();
        }
        if (this.pushNotification != null) {
            this.pushNotification.release();
        }

        // The SDK is closed last, after the sub-APIs that use it have been released.
        if (this.sdkAccess != null) {
            this.sdkAccess.closeSdk();
        }
    }

    @Override
    public RemoteAccessApi getRemoteAccess() {
        if (remoteAccess == null) {
            remoteAccess = new RemoteAccessImpl(log, sdkAccess);
        }
        return remoteAccess;
    }

    @Override
    public SynchronizationApi getSynchronization() {
        if (this.synchronization == null) {
            this.synchronization = new SynchronizationImpl(this.context, this.log, this.sdkAccess);
        }
        return this.synchronization;
    }

    @Override
    public PushNotificationApi getPushNotification() {
        if (this.pushNotification == null) {
            this.pushNotification = new PushNotificationImpl(this.context, this.log,
                    this.sdkAccess);
        }
        return this.pushNotification;
    }

    @Override
    public boolean setAccountFilePath(String filePath) {
        return sdkAccess.setAccountFilePath(filePath);
    }

    @Override
    @SneakyThrows
    public OperationResult login(Map<String, Object> arguments, IOperationObserver callback) {
        // Copies the string-keyed arguments to SDK account keys; a missing argument is stored as a
        // null value.
        Map<AccountParameterKey, Object> parameters = new HashMap<AccountParameterKey, Object>();
        if (arguments != null) {
            parameters.put(AccountParameterKey.AUTH_TOKEN, arguments.get("nab_auth_token"));
            parameters.put(AccountParameterKey.URL, arguments.get("nab_url"));
            parameters.put(AccountParameterKey.PUSH_TOKEN, arguments.get("nab_push_token"));
            // HTTP headers are passed only when the caller supplied them.
            if (arguments.containsKey("nab_http_headers")) {
                parameters.put(AccountParameterKey.HTTP_HEADERS, arguments.get("nab_http_headers"));
            }

            new StringBuilder("login, token = ")
                    .append(arguments.get("nab_auth_token"))
                    .append(" server url=").append(arguments.get("nab_url"))
                    .append(" push token=").append(arguments.get("nab_push_token"));

            // This block runs only for non-null arguments; with null arguments nothing starts and
            // the callback is never called.
            try {
                this.observer = callback;
                this.listener = new NabServiceImpl$LoginListener(this);
                // TextUtils.isEmpty is true for null or "". With a token, authentication is set
                // first and the LoginListener then calls login(); without one, login() runs
                // directly and only the LOGIN state reports.
                if (arguments == null || !TextUtils.isEmpty((String)arguments.get("nab_auth_token"))) {
                    sdkAccess.getUserDirectory().setAuthentication(parameters);
                } else {
                    sdkAccess.getUserDirectory().login();
                }
            } catch (final Exception e) {
                // Clearing the observer on a failed start leaves no pending callback. Lombok's
                // SneakyThrows lets the checked NabException pass without a throws clause.
                this.observer = null;
                throw new NabException(e);
            }
        }
        // Always null; the outcome arrives only through the callback.
        return null;
    }

    @Override
    public void importSim(Map<String, Object> arguments,
            IContactsImportProgressListener progressCallback, IOperationObserver operationCallback) {

        final ContactsImport sdkImport = this.sdkAccess.getContactsImport();
        final IContactsImportProgressListener myProgressCallback = progressCallback;
        this.observer = operationCallback;

        // When the SDK has no contacts import, nothing starts and onEnd is never called.
        if (sdkImport != null) {
            NabServiceImpl$ContactImportListener importListener = null;
            try {
                final List<Account> decvList = sdkImport.getAccounts(0, false);
                final Iterator<Account> iterator = decvList.iterator();
                // Only the first account is checked, and it must be the default one or the import
                // fails with code 3; an empty list skips this check and sets no destination.
                if(iterator.hasNext()) {
                    final Account account = iterator.next();
                    if (!account.isDefault()) {
                        final OperationResult result = new OperationResult();
                        result.setResultCode(3);
                        if (this.observer != null) {
                            this.observer.onEnd(result);
                            this.observer = null;
                        }
                        return;
                    } else {
                        sdkImport.setDestinationAccount(account);
                    }
                }
                List<Account> actvList =
                        sdkImport.getAccounts(1);
                // Created before the import call so the listener is registered in time to see
                // START_IMPORT and the states after it.
                importListener = new NabServiceImpl$ContactImportListener(this, myProgressCallback);
                sdkImport.importContactsFromAccounts(actvList,
                        2);
            } catch (final ContactsImportException e) {
                new StringBuilder("ContactsImportException: ").append(e);
                // The listener is unregistered only if it was created, so a failed import leaves
                // no stale observer behind.
                if (importListener != null) {
                    try {
                        sdkImport.unregisterObserver(importListener);
                    } catch (final ContactsImportException e2) {
                    }
                }
                if (this.observer != null) {
                    final OperationResult result = new OperationResult();
                    result.setResultCode(3);
                    this.observer.onEnd(result);
                    this.observer = null;
                }
            }
        }
    }

    @Override
    @SneakyThrows
    public void logout(Map<String, Object> arguments, IOperationObserver callback) {
        try {
            this.observer = callback;
            // This listener replaces the stored one and is the one that disconnect unregisters.
            listener = new NabServiceImpl$LogoutListener(this);
            sdkAccess.getUserDirectory().logout();
        } catch (UserDirectoryException e) {
            this.observer = null;
            throw new NabException(e);
        }
    }

    /**
     * Maps an SDK login error to an operation result code.
     */
    int getLoginCandidateCode(UserDirectoryRetCode error) {
        // For example, ERROR_TOO_MANY_DEVICES gives 4, and every code other than NO_ERROR and that
        // one gives 3.
        switch (error) {
            case NO_ERROR:
                return 0;
            case ERROR_TOO_MANY_DEVICES:
                return 4;
            default:
                return 3;
        }
    }

}
