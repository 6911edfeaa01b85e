/*
 * Runs token requests against the authentication manager on background tasks and hands the outcome
 * to GUI callbacks. Two slots hold the running sign-in task and the running user-details task;
 * starting either cancels the task already in its slot and puts the new one there. Every public
 * method is synchronized on the instance, so slot changes from different threads do not
 * interleave.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.UserEndPoint;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.auth.AuthenticationManager;
import com.minonia.auth.sng.SnsAuthToken;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Runs the sign-in of the AuthenticationManager on background tasks.
 */
@Singleton
public class UserEndPointImpl implements UserEndPoint {

    private final Log log;
    private final AuthenticationManager authenticationManager;
    private AuthTask authTask;
    private AuthTask detailsTask;

    @Inject
    public UserEndPointImpl(Log log, AuthenticationManager authenticationManager) {
        this.log = log;
        this.authenticationManager = authenticationManager;
    }

    @Override
    public final synchronized void authenticate(GuiCallback<SnsAuthToken> callback, boolean forceRefresh) {
        // Only one sign-in runs at a time: the previous task is cancelled and dropped before the
        // new one starts.
        cancelAuthentication();
        authTask = new AuthTask(callback, forceRefresh, false);
        authTask.execute();
    }

    @Override
    public final synchronized void cancelAuthentication() {
        if (authTask != null) {
            authTask.cancel(true);
            authTask = null;
        }
    }

    @Override
    public final synchronized void requestUserDetails(GuiCallback<String> callback) {
        // The old task is cancelled but its slot is not cleared here, because the next line
        // replaces it at once.
        if (detailsTask != null) {
            detailsTask.cancel(true);
        }
        detailsTask = new AuthTask(callback, false, true);
        detailsTask.execute();
    }

    @Override
    public final synchronized void cancel() {
        // Stops both the sign-in and the user-details task and empties both slots.
        cancelAuthentication();
        if (detailsTask != null) {
            detailsTask.cancel(true);
            detailsTask = null;
        }
    }

    /** Requests the token; hands on the token, or the user id where userDetails is set. */
    private final class AuthTask extends AsyncTask<Void, Void, Object> {
        private final GuiCallback callback;
        private final boolean forceRefresh;
        private final boolean userDetails;
        private Exception error;

        AuthTask(GuiCallback callback, boolean forceRefresh, boolean userDetails) {
            super(log);
            this.callback = callback;
            this.forceRefresh = forceRefresh;
            this.userDetails = userDetails;
            // A null callback is allowed: the task still runs, but onPostExecute returns early and
            // reports nothing.
            if (callback != null) {
                callback.setTask(this);
            }
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                // userDetails is passed on to the token request as well; the third argument is
                // always true here.
                SnsAuthToken token = authenticationManager.requestAuthToken(forceRefresh, userDetails, true);
                // With a token and userDetails set, the result becomes the user id; otherwise it
                // is the token itself, or null when none came back.
                return token == null || !userDetails ? token : authenticationManager.getUserId();
            } catch (Exception e) {
                // Any exception is kept and null returned, so onPostExecute reports it as the
                // error.
                error = e;
                return null;
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object result) {
            // Stays silent when there is no callback or when the task or its callback was
            // cancelled.
            if (callback == null || isCancelled() || callback.isCancelled()) {
                return;
            }
            if (result != null) {
                callback.onSuccess(result);
            } else {
                // A null result with no caught exception, such as no token or no user id, is
                // reported as an error with the message err_cannot_login.
                callback.onError(error != null ? error : new Exception("err_cannot_login"));
            }
        }
    }
}
