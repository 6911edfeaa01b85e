/*
 * Adapts the cloud SDK's authentication manager, taken from the CloudSDK singleton at
 * construction, to the app's AuthenticationManager interface, with credentials read from an
 * AuthenticationStorage that this object listens to. Token requests go through fetchToken, which
 * clears the SDK session and wraps the SDK's current access token in an SnsAuthToken. On an
 * unauthorized error, fetchToken instead passes a flag to the UI controller. isLoggedIn checks the
 * stored credentials under a class-wide lock and starts a fetch when some are missing. A
 * logged-out notification from the storage logs the SDK manager out.
 */
package com.minonia.auth.cloudsdk;

import android.text.TextUtils;

import com.minonia.auth.AuthModelException;
import com.minonia.auth.AuthenticationListener;
import com.minonia.auth.AuthenticationManager;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.auth.AuthenticationUIController;
import com.minonia.auth.ConfigHelper;
import com.minonia.auth.sng.SnsAuthToken;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.util.Log;

public class AtpAuthenticationManagerImpl implements AuthenticationManager, AuthenticationStorage.IStorageListener {
    /**
     * Several methods cast this to IAuthenticationManagerEx, so the SDK must hand out an object
     * implementing that interface; otherwise setUserId throws ClassCastException and fetchToken
     * returns null.
     */
    private final IAuthenticationManager sdkAuthManager;
    private volatile boolean renewPending = false;

    private final Log log;
    private final ConfigHelper configHelper;
    private final AuthenticationStorage storage;
    private final AuthenticationUIController uiController;
    private final AuthenticationListener listener;
    private final boolean autoRenew;

    public AtpAuthenticationManagerImpl(final Log log, final ConfigHelper configHelper,
                                        final AuthenticationListener listener, final AuthenticationStorage storage,
                                        final AuthenticationUIController uiController, final boolean autoRenew) {
        this.log = log;
        this.configHelper = configHelper;
        this.listener = listener;
        this.storage = storage;
        // Registration lets the storage's login-state callbacks reach onLoginStateChanged below.
        this.storage.setStorageListener(this);
        this.uiController = uiController;
        this.autoRenew = autoRenew;
        // CloudSDK.createInstance must have run first: getInstance returns null before that, and
        // this line would then throw NullPointerException.
        sdkAuthManager = CloudSDK.getInstance().getAuthenticationManager();
    }

    @Override
    public final SnsAuthToken getAuthToken() {
        // Passes false, so an unauthorized failure hands false to the UI controller.
        return fetchToken(false);
    }

    @Override
    public final SnsAuthToken requestAuthToken(final boolean unusedFlag, final boolean unusedOption, final boolean forceRefresh) {
        // Only the third argument affects the result.
        return fetchToken(forceRefresh);
    }

    /**
     * A null result comes only from a failing cast or clearSession; if getAccessToken throws, the
     * token object already exists and is returned holding null. When the SDK has no access info,
     * the token holds "" rather than null.
     */
    private SnsAuthToken fetchToken(boolean loginListener) {
        SnsAuthToken result = null;
        renewPending = false;

        try {
            ((IAuthenticationManagerEx) sdkAuthManager).clearSession();
            result = new SnsAuthToken();
            result.setToken(getAccessToken());
        } catch (AuthenticationException e) {
            // Only this error code reaches the UI controller; any other authentication code leaves
            // result null with no further action.
            if (e.getCode() == CloudSDKException.ErrorCode.OPERATION_UNAUTHORIZED) {
                uiController.setBusy(loginListener);
            }
        } catch (Exception e) {
            // ignored, a null token is returned
        }
        return result;
    }
    /**
     * Static, so isLoggedIn calls on every instance of this class run one at a time, not just
     * calls on the same object.
     */
    private static final Object lock = new Object();

    @Override
    public final boolean isLoggedIn() {
        boolean result = false;

        synchronized (lock) {
            try {
                // A null value and an empty string count alike as missing.
                boolean noContextToken = storage.getContextToken() == null || storage.getContextToken().length() == 0;
                boolean noUserId = storage.getUserId() == null || storage.getUserId().length() == 0;
                boolean noAccessToken = storage.getAccessToken() == null || storage.getAccessToken().length() == 0;

                // A missing context token triggers a fetch only when autoRenew is set. The result
                // is true only when every needed credential is already stored.
                if (noAccessToken || noUserId || (autoRenew && noContextToken)) {
                    Object[] flags = {noAccessToken, noUserId, noContextToken};
                    // The fetched token is not inspected, so this branch returns false whatever
                    // the fetch yields.
                    getAuthToken();
                } else {
                    // Example: access token and user id stored, context token empty, autoRenew
                    // false gives true; with autoRenew true the same state fetches and returns
                    // false.
                    result = true;
                }
            } catch (Exception e) {
                new StringBuilder("Unabled to get auth token : ").append(e.getMessage());
                try {
                    // Returns true whenever getAuthToken returns normally, even with a null or
                    // empty token.
                    getAuthToken();
                    result = true;
                } catch (Exception e2) {
                    new StringBuilder("Unabled to get auth token during retry : ").append(e2.getMessage());
                }
            }
        }

        return result;
    }

    @Override
    public final String getAccessToken() {
        String result = "";

        // A missing authentication info or access info yields "" instead of null, which callers
        // test with TextUtils.isEmpty.
        if(sdkAuthManager.getAuthenticationInfo() != null) {
            IAccessInfo accessInfo = sdkAuthManager.getAuthenticationInfo().getAccessInfo("1");
            if (accessInfo != null) {
                result = accessInfo.getAccessToken();
            }
        }
        return result;
    }

    /**
     * A missing token is fetched once; if there is still none the code is "401", the HTTP status
     * of a request without valid authorization.
     */
    @Override
    public final void validateAccessToken() throws AuthModelException {
        if (TextUtils.isEmpty(getAccessToken())) {
            final SnsAuthToken token = getAuthToken();
            // getAuthToken usually returns a token object even when the SDK has none, so the
            // emptiness test on its string is what catches that case.
            if (token == null || TextUtils.isEmpty(token.getToken())) {
                throw new AuthModelException("401", "No access token");
            }
        }
    }

    @Override
    public final String getContextToken() {
        return storage.getUserId();
    }

    @Override
    public final void logout() {
        renewPending = true;
    }

    @Override
    public final String getUserId() {
        // The value returned is the access token read again after the fetch below, not this one; a
        // non-empty value read here is first passed to setUserId.
        String userId = this.getAccessToken();
        if ( userId != null && userId.length() != 0 ) {
            setUserId(userId);
        }

        try {
            // keeps the checked exception of the catch below declared
            if (false) {
                throw (AuthModelException) null;
            }
            this.getAuthToken();
        } catch (AuthModelException e) {
            new StringBuilder("renewAuthenticationToken exception").append(e);
        }

        return getAccessToken();
    }

    @Override
    public final void onLoginStateChanged(final boolean isLoggedIn) {
        // Only a change to logged out acts; a change to logged in is ignored.
        if (!isLoggedIn && sdkAuthManager != null) {
            try {
                // keeps the checked exception of the catch below declared
                if (false) {
                    throw (AuthenticationException) null;
                }
                sdkAuthManager.logout(null);
            } catch (AuthenticationException e) {
                e.printStackTrace();
                new StringBuilder("onLoginStatusChanged exception").append(e);
            }
        }
    }

    @Override
    public final void setUserId(String userId) {
        // The id is added to the storage's recent items before it is passed to the SDK manager's
        // removeToken, which needs the IAuthenticationManagerEx cast to succeed.
        storage.addRecentItem(userId);
        ((IAuthenticationManagerEx) sdkAuthManager).removeToken(userId);
    }
}
