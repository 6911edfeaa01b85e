/*
 * Tracks whether cloud authentication holds, as a volatile flag. setAuthenticated changes the flag
 * under a private lock and wakes any thread waiting on that lock. AuthResultCallback sets the flag
 * on success and clears it on a non-null error, and onLogout clears it too. cancelTransfers marks
 * the shared TransferStatus as stopped and cancels the user endpoint.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.UserEndPoint;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.minonia.auth.AuthenticationListener;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CloudAuthHelper implements AuthenticationListener {

    private final Log log;
    private final TransferStatus transferStatus;
    private final UserEndPoint userEndPoint;
    private final PreferencesEndPoint preferencesEndPoint;
    private final ApiConfigManager apiConfigManager;
    private final AuthenticationStorage authenticationStorage;

    /**
     * Written only inside setAuthenticated while holding lock; volatile so reads outside the lock
     * see the latest value.
     */
    private volatile boolean authenticated = false;
    private volatile boolean done = false;
    /**
     * Monitor used to hand off the authentication state. Every setAuthenticated call wakes all
     * threads waiting on it, even when the value does not change.
     */
    private final Object lock = new Object();

    @Inject
    public CloudAuthHelper(Log log, TransferStatus transferStatus, UserEndPoint userEndPoint, PreferencesEndPoint preferencesEndPoint, PreferenceManager preferenceManager, ApiConfigManager apiConfigManager, AuthenticationStorage authenticationStorage) {
        this.log = log;
        this.transferStatus = transferStatus;
        this.userEndPoint = userEndPoint;
        this.preferencesEndPoint = preferencesEndPoint;
        this.apiConfigManager = apiConfigManager;
        this.authenticationStorage = authenticationStorage;
    }

    @Override
    public final void onLoginSucceeded() {

    }

    @Override
    public final void onLogout() {
        setAuthenticated(false);
    }

    final void setAuthenticated(boolean authenticated) {
        final Object[] args = new Object[1];
        args[0] = Boolean.valueOf(authenticated);
        synchronized (this.lock) {
            this.authenticated = authenticated;
            // notifyAll must run while holding the monitor, otherwise Object.notifyAll throws
            // IllegalMonitorStateException.
            this.lock.notifyAll();
        }
    }

    public final void cancelTransfers() {
        // Marks the shared status as stopped first, so later TransferStatus checks clear
        // notifications instead of rescheduling.
        transferStatus.setStopped(true);
        userEndPoint.cancel();
    }

    static class AuthResultCallback extends AbstractGuiCallback {
        /**
         * Must be assigned before either callback runs, or both callbacks throw
         * NullPointerException.
         */
        CloudAuthHelper authHelper;

        @Override
        public final void onSuccess(Object result) {
            authHelper.setAuthenticated(true);
        }

        @Override
        public final boolean onError(Exception exception) {
            // A null exception leaves the flag unchanged; the method returns true in both cases.
            if (exception != null) {
                authHelper.setAuthenticated(false);
            }
            return true;
        }
    }
}
