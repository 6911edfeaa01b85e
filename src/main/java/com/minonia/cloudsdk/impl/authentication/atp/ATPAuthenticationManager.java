/*
 * Signs the user in and out against the ATP service and keeps the tokens that other SDK parts
 * request. Each public call wraps its arguments in a nested operation and runs it in the
 * background; the operation checks its input and the environment, calls atpClient, then reads the
 * user token, LCID, access token and device id back from storage to build authInfo.
 * onAuthenticated then registers the user's own access under id "1" and notifies the listeners.
 * storage and authInfo are the state that all operations share, and atpClient is built with the
 * same storage. refreshToken is the common path to a fresh access token: it runs on the caller's
 * thread from clearSession, refreshSession and refreshAccessToken(String, boolean, callback), and
 * in the background from RefreshAccessTokenOperation.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.bridato.lcc.atp.ATPOperationFactory;
import com.bridato.lcc.platform.android.AndroidPlatformFactory;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.EAuthenticationCodeKey;
import com.minonia.cloudsdk.api.authentication.EAuthenticationKey;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.api.authentication.IProvisioningInfo;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.impl.authentication.AccessInfoImpl;
import com.minonia.cloudsdk.impl.authentication.AuthenticationInfoImpl;
import com.minonia.cloudsdk.impl.authentication.BAuthenticationManagerImpl;
import com.minonia.cloudsdk.impl.authentication.ProvisioningInfoImpl;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;

import java.util.Date;

/**
 * Authentication manager of the ATP sign-in service. Each call runs one of the nested operations
 * in the background; the user token and access token are kept in AuthenticationStorage, and the
 * user's own access info is stored under id "1".
 */
public class ATPAuthenticationManager extends BAuthenticationManagerImpl
        implements IAuthenticationManager, IAuthenticationManagerEx {

    /**
     * Server settings and session of the operations (hides the Android context of the base class).
     */
    final class AtpContext {
        /**
         * Returns the same instance, so the operations reach the server URL and client info
         * through context.getConfiguration().
         */
        AtpContext getConfiguration() {
            return this;
        }

        /**
         * The operations pass true and treat an empty result as "no ATP server configured".
         */
        String getAtpServerUrl(boolean global) {
            return configManager.getBasePath(global);
        }

        /**
         * The carrier display name is sent as client info with provision, login, forgotPassword
         * and loginWithSecondaryId.
         */
        String getClientInfo() {
            return configManager.getCarrierDisplayName();
        }

        /**
         * Called from RefreshOutcomeCallback.onSuccess, which catches and drops the
         * CloudSDKException this may throw.
         */
        void onTokenRefreshed() throws CloudSDKException {
            notifyTokenRefreshed();
        }

        /**
         * LogoutOperation calls this after it has emptied storage and just before it sets authInfo
         * to null; when no one is signed in, nothing happens.
         */
        void clearSession() {
            if (authInfo != null) {
                // the user's own access info stays until the refresh replaces it, so that no
                // storage manager finds none in the meantime
                IAccessInfo own = authInfo.getAccessInfo("1");
                // own is read before the clear, because clearAccessInfos also drops access "1";
                // re-adding it afterwards leaves only the user's own access.
                authInfo.clearAccessInfos();
                authInfo.addAccessInfo(own);
            }
        }
    }

    /**
     * An inner instance, so it reads this manager's configManager and authInfo directly.
     */
    final AtpContext context = new AtpContext();
    /**
     * Source of the base path, the carrier display name and the default repository name.
     */
    final ApiConfigManager configManager;
    /**
     * Persists the user token, access token, LCID, device id, expiry and metadata; what it holds
     * at construction decides whether a session is restored.
     */
    final AuthenticationStorage storage;
    /**
     * Holds an operation factory for the global configuration and one for the local configuration,
     * plus storage and the maintenance mode.
     */
    final AtpHelper atpClient;
    /**
     * Used for checkEnvironment before requests and for isDefaultRepository in getAccessInfo.
     */
    final ICloudSDKShareObject environment;
    /**
     * Null when no one is signed in; replaced on each successful sign-in and written by background
     * operations.
     */
    AuthenticationInfoImpl authInfo;
    /**
     * Set only by a successful ProvisionOperation and cleared again by onLoginSuccess and
     * clearAuthState.
     */
    ProvisioningInfoImpl provisioningInfo;

    /**
     * The lines after init read shareObject and log, inherited from BAuthenticationManagerImpl, so
     * init comes first.
     */
    public ATPAuthenticationManager(android.content.Context androidContext) {
        init(androidContext);
        environment = shareObject;
        configurationManager = shareObject.getConfigurationManager();
        configManager = configurationManager.getConfigManager();
        storage = new AuthenticationStorage(androidContext.getResources(), shareObject.getPreferenceManager(), log);
        // Each configuration gets its own AtpPlatform and ATPOperationFactory; atpClient receives
        // both.
        final GlobalAtpConfiguration global = new GlobalAtpConfiguration(configManager, log, shareObject.getClient());
        final LocalAtpConfiguration local = new LocalAtpConfiguration(configManager, log, shareObject.getClient());
        atpClient = new DefaultAtpHelper(configManager, configurationManager.getConfigUpdater(), log,
                new ATPOperationFactory(new AtpPlatform(AndroidPlatformFactory.createPlatform(androidContext, global),
                        configManager, log, shareObject.getClient()), global),
                new ATPOperationFactory(new AtpPlatform(AndroidPlatformFactory.createPlatform(androidContext, local),
                        configManager, log, shareObject.getClient()), local),
                new ManagerLcidChangeListener(this), storage, shareObject.getMaintenanceMode());
        // A non-empty stored user token means a previous sign-in: authInfo is rebuilt from storage
        // and access "1" is registered with no network call. With an empty token, authInfo stays
        // null and getAuthenticationInfo returns null.
        if (!TextUtils.isEmpty(storage.getUserToken())) {
            authInfo = new AuthenticationInfoImpl(storage.getLcid(), storage.getAccessToken(), storage.getDeviceId());
            onAuthenticated();
        }
    }

    /**
     * THREAD_POOL_EXECUTOR runs tasks in parallel rather than one after another, so operations may
     * overlap while they all write authInfo and storage.
     */
    private static void run(AsyncTask task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void authenticate(EAuthenticationKey key, String keyValue, String password, IAuthenticationCallback callback) {
        // The constructor takes password before keyValue, the reverse of this method's parameters.
        run(new AuthenticateOperation(this, key, password, keyValue, callback));
    }

    @Override
    public IProvisioningInfo createProvisionInfo(String username, String firstName, String lastName, String email,
                                                 String accountPassword, String msisdn) {
        // Built locally with no request; provision sends it later.
        return new ProvisioningInfoImpl(username, firstName, lastName, email, accountPassword, msisdn);
    }

    @Override
    public void provision(IProvisioningInfo info, IAuthenticationCallback callback) {
        run(new ProvisionOperation(this, info, callback));
    }

    @Override
    public void forgotPassword(EAuthenticationKey key, String keyValue, IForgotPasswordCallback callback) {
        // keyValue becomes the operation's email field; key is not passed on.
        run(new ForgotPasswordOperation(this, keyValue, callback));
    }

    @Override
    public void updatePassword(EAuthenticationCodeKey codeKey, String code, String newPassword, String authCode,
                               String userId, IAuthenticationCallback callback) {
        // userId is passed both as the operation's userId and as its secondaryId, and newPassword
        // becomes its password.
        run(new UpdatePasswordOperation(this, userId, callback, newPassword, userId));
    }

    @Override
    public void refreshAccessToken(IRefreshTokenCallback callback) {
        run(new RefreshAccessTokenOperation(this, callback));
    }

    @Override
    public void logout(IAuthenticationCallback callback) {
        run(new LogoutOperation(this, callback));
    }

    @Override
    public IAuthenticationInfo getAuthenticationInfo() {
        // Returns the live object, or null before sign-in and after logout.
        return authInfo;
    }

    /**
     * False when value is empty or the environment blocks the call; the error then goes to the
     * callback, or is thrown when there is none.
     */
    final boolean checkCanAuthenticate(String value, IAuthenticationCallback callback) throws AuthenticationException {
        // An empty value gives INVALID_PARAMETER without consulting the environment; otherwise
        // checkEnvironment's result is used, where null means the call may proceed. Example: value
        // "" with no callback throws an AuthenticationException that keeps the INVALID_PARAMETER
        // code.
        CloudSDKException error = TextUtils.isEmpty(value)
                ? new AuthenticationException(CloudSDKException.ErrorCode.INVALID_PARAMETER) : environment.checkEnvironment();
        if (error == null) {
            return true;
        }
        if (callback == null) {
            throw new AuthenticationException(error);
        }
        callback.onError(new AuthenticationException(error));
        return false;
    }

    /**
     * A null info or an empty account password becomes a null value, so the call fails with
     * INVALID_PARAMETER; otherwise the username is checked. Example: password "x" with username ""
     * also fails, while password "x" with username "bob" goes on to the environment check.
     */
    final boolean checkCanAuthenticate(IProvisioningInfo info, IAuthenticationCallback callback) throws AuthenticationException {
        return checkCanAuthenticate(info == null || TextUtils.isEmpty(info.getAccountPassword()) ? null : info.getUsername(), callback);
    }

    /**
     * Puts the stored access token under access info "1" (the user's default repository, shown under its
     * configured name) and tells the listeners.
     */
    final void onAuthenticated() {
        // Requires a non-null authInfo, since its user id becomes the owner; every caller sets
        // authInfo just before. An empty repository name falls back to "1", and the stored expiry
        // in milliseconds becomes the Date.
        String repository = configManager.getDefaultRepositoryName();
        final AccessInfoImpl accessInfo = new AccessInfoImpl(TextUtils.isEmpty(repository) ? "1" : repository, "1", storage.getAccessToken(),
                new Date(storage.getExpireTime()), storage.getMetadata(), authInfo.getUserid(), false);
        authInfo.addAccessInfo(accessInfo);
        notifyAuthenticated();
    }

    /**
     * Called only by AuthenticateOperation, after onAuthenticated, once a login by user name has
     * succeeded.
     */
    final void onLoginSuccess() {
        provisioningInfo = null;
    }

    /**
     * Emptying the user token keeps the constructor from restoring this session later; authInfo
     * itself is left as it is.
     */
    final void onLoginFailure() {
        storage.setUserToken("");
        notifyUnauthenticated();
    }

    /**
     * Leaves storage untouched; LogoutOperation empties storage itself before calling this.
     */
    final void clearAuthState() {
        provisioningInfo = null;
        notifyUnauthenticated();
    }

    /** Gets a new access token with the stored user token; the result goes to the callback. */
    final void refreshToken(String accessInfoId, IRefreshTokenCallback callback) throws AuthenticationException {
        // Not forced: the server is asked only when the stored access token is missing or expired.
        refreshToken(accessInfoId, false, callback);
    }

    /**
     * The result is dispatched once at the end: no callback plus an error throws it, a callback
     * plus an error gets onError, and a callback with no error gets onSuccess with the stored
     * access token, whether or not a new one was fetched. accessInfoId is not read.
     */
    public final void refreshToken(String accessInfoId, boolean force, IRefreshTokenCallback callback) throws AuthenticationException {
        AuthenticationException error = null;
        try {
            // Example: an expiry 1 ms in the past, or the 0 written by logout, makes fetch true; a
            // token that expires in an hour with force false skips the server.
            boolean fetch = force || TextUtils.isEmpty(storage.getAccessToken()) || storage.getExpireTime() <= System.currentTimeMillis();
            if (fetch) {
                // Nothing is returned here; the lines below read the tokens from storage again.
                atpClient.loginWithRefreshToken(storage.getUserToken(), storage.getLcid());
            }
            // authInfo can be null here after a logout or a failed LCID sign-in, so it is rebuilt
            // from storage before access "1" is added.
            if (authInfo == null) {
                authInfo = new AuthenticationInfoImpl(storage.getLcid(), storage.getAccessToken(), storage.getDeviceId());
            }
            // only a new token replaces the user's access and ends the operations that run with the old one
            if (fetch || authInfo.getAccessInfo("1") == null) {
                onAuthenticated();
            }
            if (fetch) {
                notifyTokenRefreshed();
            }
        } catch (AtpExceptions.AtpLoginUnauthorizedException e) {
            error = new AuthenticationException(CloudSDKException.ErrorCode.OPERATION_UNAUTHORIZED, e.getStatusCode(), e.getErrorCodeValue(), e.getMessage());
        } catch (AtpExceptions.AtpLoginFailedException e) {
            error = new AuthenticationException(CloudSDKException.ErrorCode.OPERATION_FAILED);
        } catch (CloudSDKException e) {
            error = new AuthenticationException(e);
        }
        if (callback == null && error != null) {
            throw error;
        } else if (callback != null && error != null) {
            callback.onError(error);
        } else if (callback != null) {
            callback.onSuccess(storage.getAccessToken());
        }
    }

    /** An unauthorized refresh ends the session: the user must sign in again. */
    final void onRefreshFailed(AuthenticationException e, boolean applyToken, boolean notify, boolean clearCachedToken) {
        // Emptying the access token makes the next refreshToken fetch even when not forced. Only
        // an unauthorized error also empties the user token; other codes keep it, so a later
        // refresh can try again.
        if (clearCachedToken) {
            storage.setAccessToken("");
        }
        if (e.getCode() == CloudSDKException.ErrorCode.OPERATION_UNAUTHORIZED) {
            storage.setUserToken("");
            if (notify) {
                notifyUnauthenticated();
            }
        }
    }

    /**
     * Forced and without a callback, so failures are thrown to the caller; RefreshSessionTask
     * swallows them.
     */
    final void refreshSession() throws CloudSDKException {
        refreshToken("1", true, null);
    }

    @Override
    public IAccessInfo getAccessInfo(String key) {
        // Example: key "Home" is not among the access infos but the environment calls it the
        // default repository, so access "1" is returned. With authInfo null the result is null.
        IAccessInfo info = authInfo != null ? authInfo.getAccessInfo(key) : null;
        // the default repository, however it is named, is the user's own access "1"
        return info == null && authInfo != null && environment.isDefaultRepository(key) ? authInfo.getAccessInfo("1") : info;
    }

    @Override
    public void setAccessInfo(IAccessInfo accessInfo) {
        // Dropped while no one is signed in.
        if (authInfo != null) {
            authInfo.addAccessInfo(accessInfo);
        }
    }

    @Override
    public boolean refreshAccessToken(String token, boolean force, IRefreshTokenCallback callback) {
        // A one-element array lets the callback, which refreshToken calls synchronously on this
        // thread, report the outcome; it starts false. force is also passed as clearCachedToken,
        // so a failed forced refresh empties the cached access token.
        final boolean[] refreshed = new boolean[1];
        try {
            refreshToken(token, force, new RefreshOutcomeCallback(this, refreshed, true, force));
        } catch (AuthenticationException e) {
            refreshed[0] = false;
        }
        // The caller's callback receives OPERATION_FAILED rather than the error that refreshToken
        // produced. Example: force true with a 401 empties both stored tokens, notifies
        // unauthenticated listeners, reports OPERATION_FAILED and returns false.
        if (callback != null) {
            if (refreshed[0]) {
                callback.onSuccess(storage.getAccessToken());
            } else {
                callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.OPERATION_FAILED));
            }
        }
        return refreshed[0];
    }

    @Override
    public String getTokenByKey(String key) {
        // Goes through getAccessInfo, so a default repository name resolves to access "1".
        final IAccessInfo accessInfo = getAccessInfo(key);
        return accessInfo != null ? accessInfo.getAccessToken() : null;
    }

    @Override
    public String getTokenForUser(String username) {
        // the user whose storage holds the repository of that name: the owner of its access
        IAccessInfo info = username != null ? getAccessInfo(username) : null;
        return info != null ? info.getOwner() : null;
    }

    /**
     * Called before each request: gets a new access token from the server when the stored one is gone (a 401
     * removes it) or has expired. The other accesses (group spaces, shares) stay, as requests in flight use them.
     */
    @Override
    public void clearSession() throws AuthenticationException {
        // Without a callback, a failed refresh is thrown; with a valid token and access "1"
        // present, no request is made.
        refreshToken("1", false, null);
    }

    /** Forgets the access token when it is the stored one. */
    @Override
    public void removeToken(String token) {
        // Any other token, such as a group space token, is ignored; an emptied access token makes
        // the next refreshToken fetch.
        if (token != null && token.equals(storage.getAccessToken())) {
            storage.setAccessToken("");
        }
    }

    /**
     * Handed to atpClient at construction; it keeps only a reference to the manager.
     */
    static class ManagerLcidChangeListener
      implements LcidChangeListener
    {
      final ATPAuthenticationManager manager;

      ManagerLcidChangeListener(ATPAuthenticationManager manager)
      {
        this.manager = manager;
      }
    }

    /**
     * Runs refreshSession in the background, drops any CloudSDKException and always yields null.
     */
    static class RefreshSessionTask extends AsyncTask
    {
      final ATPAuthenticationManager manager;

      RefreshSessionTask(ATPAuthenticationManager manager)
      {
        this.manager = manager;
      }

      @Override
      protected Object doInBackground(Object[] params)
      {
        return performInBackground();
      }

      private Void performInBackground()
      {
        try
        {
          this.manager.refreshSession();
          return null;
        }
        catch (CloudSDKException e)
        {
        }
        return null;
      }
    }

    /**
     * Provisions the account, then logs in with the same credentials; success is judged from the
     * stored user token.
     */
    static class ProvisionOperation extends ATPAuthenticationManager$ATPAuthenticationManagerOperation
    {
      final ATPAuthenticationManager manager;
      final IProvisioningInfo info;
      final IAuthenticationManager.IAuthenticationCallback callback;

      ProvisionOperation(ATPAuthenticationManager manager, IProvisioningInfo info, IAuthenticationManager.IAuthenticationCallback callback)
      {
        this.manager = manager;
        this.info = info;
        this.callback = callback;
      }

      @Override
      protected Object doInBackground(Object[] params)
      {
        return runOperation();
      }

      @Override
      protected final Void runOperation()
      {
        try
        {
          if (this.manager.checkCanAuthenticate(this.info, this.callback))
          {
            // Unlike AuthenticateOperation, a missing server URL is reported here as
            // OPERATION_FAILED.
            String serverUrl = this.manager.context.getConfiguration().getAtpServerUrl(true);
            // With no ATP server URL configured, the method reports an error and returns.
            if (TextUtils.isEmpty(serverUrl)) {
              if (this.callback != null)
                this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.OPERATION_FAILED));
              return null;
            }
            this.manager.atpClient.provision(this.info.getUsername(), this.info.getAccountPassword(), this.manager.context.getConfiguration().getClientInfo());
            // Thread.interrupted also clears the interrupt flag; when it was set, login is skipped
            // and the token check below decides with whatever storage already holds.
            if (!Thread.interrupted())
              this.manager.atpClient.login(this.info.getUsername(), this.info.getAccountPassword(), this.manager.context.getConfiguration().getClientInfo());
            // The outcome is read from storage, not from a return value: a non-empty user token
            // counts as signed in.
            if (!TextUtils.isEmpty(this.manager.storage.getUserToken()))
            {
              this.manager.provisioningInfo = ((ProvisioningInfoImpl)this.info);
              // The username is passed as the third argument, where the other operations pass the
              // stored device id.
              this.manager.authInfo = new AuthenticationInfoImpl(this.manager.storage.getLcid(), this.manager.storage.getAccessToken(), this.info.getUsername());
              this.manager.onAuthenticated();
              if (this.callback != null)
                this.callback.onSuccess(this.manager.authInfo);
            }
            else if (this.callback != null)
            {
              this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.INVALID_PARAMETER));
            }
          }
        }
        catch (AtpExceptions.AtpLoginFailedException e)
        {
          if (this.callback != null)
            this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.OPERATION_FAILED));
        }
        catch (AtpExceptions.AtpLoginUnauthorizedException e)
        {
          if (this.callback != null)
            this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.OPERATION_UNAUTHORIZED, e.getStatusCode(), e.getErrorCodeValue(), e.getMessage()));
        }
        catch (CloudSDKException e)
        {
          if (this.callback != null)
            this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.OPERATION_FAILED));
        }
        return null;
      }
    }

    /**
     * An LCID key signs in with loginWithLcid; any other key logs in by user name after
     * checkCanAuthenticate.
     */
    static class AuthenticateOperation extends ATPAuthenticationManager$ATPAuthenticationManagerOperation
    {
      final ATPAuthenticationManager manager;
      final EAuthenticationKey key;
      final String password;
      final String keyValue;
      final IAuthenticationManager.IAuthenticationCallback callback;

      AuthenticateOperation(ATPAuthenticationManager manager, EAuthenticationKey key, String password, String keyValue, IAuthenticationManager.IAuthenticationCallback callback)
      {
        this.manager = manager;
        this.key = key;
        this.password = password;
        this.keyValue = keyValue;
        this.callback = callback;
      }

      @Override
      protected Object doInBackground(Object[] params)
      {
        return runOperation();
      }

      @Override
      protected final Void runOperation()
      {
        try
        {
          // The LCID path skips checkCanAuthenticate, so neither an empty value nor the
          // environment is checked, and a failure reached inside it does not call onLoginFailure.
          if (this.key == EAuthenticationKey.LCID)
          {
            String serverUrl = this.manager.context.getConfiguration().getAtpServerUrl(true);
            if (TextUtils.isEmpty(serverUrl))
            {
              if (this.callback != null)
                this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.INVALID_PARAMETER));
              return null;
            }
            // Cleared before the request, so a failed LCID sign-in leaves getAuthenticationInfo
            // returning null.
            this.manager.authInfo = null;
            if (!TextUtils.isEmpty(this.password))
            {
              this.manager.atpClient.loginWithLcid(this.keyValue, this.password);
              if (!TextUtils.isEmpty(this.manager.storage.getUserToken()))
              {
                // Arguments of a debug log that is not emitted.
                Object[] logArgs = new Object[4];
                logArgs[0] = this.manager.storage.getLcid();
                logArgs[1] = this.manager.storage.getAccessToken();
                logArgs[2] = this.keyValue;
                logArgs[3] = this.password;
                // The device id comes from storage here, whereas the login path first stores
                // keyValue as the device id.
                this.manager.authInfo = new AuthenticationInfoImpl(this.manager.storage.getLcid(), this.manager.storage.getAccessToken(), this.manager.storage.getDeviceId());
                this.manager.onAuthenticated();
                if (this.callback != null)
                  this.callback.onSuccess(this.manager.authInfo);
              }
              else if (this.callback != null)
              {
                this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.INVALID_PARAMETER));
              }
            }
            else if (this.callback != null)
            {
              this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.INVALID_PARAMETER));
            }
          }
          else if (this.manager.checkCanAuthenticate(this.keyValue, this.callback))
          {
            if (!TextUtils.isEmpty(this.manager.context.getConfiguration().getAtpServerUrl(true)))
            {
              this.manager.atpClient.login(this.keyValue, this.password, this.manager.context.getConfiguration().getClientInfo());
              if (!TextUtils.isEmpty(this.manager.storage.getUserToken()))
              {
                // Stored before authInfo is built, so the new authInfo carries the login value
                // from keyValue as its device id.
                this.manager.storage.setDeviceId(this.keyValue);
                this.manager.authInfo = new AuthenticationInfoImpl(this.manager.storage.getLcid(), this.manager.storage.getAccessToken(), this.manager.storage.getDeviceId());
                this.manager.onAuthenticated();
                this.manager.onLoginSuccess();
                if (this.callback != null)
                  this.callback.onSuccess(this.manager.authInfo);
              }
              else
              {
                // A login that returns without a user token in storage counts as failed and ends
                // any stored session.
                this.manager.onLoginFailure();
                if (this.callback != null)
                  this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.INVALID_PARAMETER));
              }
            }
            else
            {
              // Here a missing server URL ends the stored session and is reported as
              // INVALID_PARAMETER.
              this.manager.onLoginFailure();
              if (this.callback != null)
                this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.INVALID_PARAMETER));
            }
          }

        }
        catch (AtpExceptions.AtpLoginFailedException e)
        {
          // Every catch calls onLoginFailure, so a failed sign-in also ends any earlier stored
          // session.
          this.manager.onLoginFailure();
          if (this.callback != null)
            this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.OPERATION_FAILED));
        }
        catch (AtpExceptions.AtpLoginUnauthorizedException e)
        {
          this.manager.onLoginFailure();
          if (this.callback != null)
            this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.OPERATION_UNAUTHORIZED, e.getStatusCode(), e.getErrorCodeValue(), e.getMessage()));
        }
        catch (AuthenticationException e)
        {
          this.manager.onLoginFailure();
          if (this.callback != null)
            this.callback.onError(e);
        }
        catch (CloudSDKException e)
        {
          this.manager.onLoginFailure();
          if (this.callback != null)
            this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.OPERATION_FAILED));
        }
        return null;
      }
    }

    /**
     * Checks the environment, then hands the token refresh to refreshToken with a null first argument
     * and this callback.
     */
    static class RefreshAccessTokenOperation extends ATPAuthenticationManager$ATPAuthenticationManagerOperation
    {
      final ATPAuthenticationManager manager;
      final IAuthenticationManager.IRefreshTokenCallback callback;

      RefreshAccessTokenOperation(ATPAuthenticationManager manager, IAuthenticationManager.IRefreshTokenCallback callback)
      {
        this.manager = manager;
        this.callback = callback;
      }

      @Override
      protected Object doInBackground(Object[] params)
      {
        return runOperation();
      }

      @Override
      protected final Void runOperation()
      {
        try
        {
          // Only when the environment reports an error is refreshToken skipped.
          if (this.manager.environment != null)
          {
            CloudSDKException environmentError = this.manager.environment.checkEnvironment();
            if (environmentError != null)
            {
              // With no callback, this exception is caught just below, where the null callback
              // means it goes nowhere.
              if (this.callback == null)
                throw new AuthenticationException(environmentError);
              this.callback.onError(new AuthenticationException(environmentError));
              return null;
            }
          }
          // Not forced: with a valid stored token the callback gets the current token and no
          // request is made.
          this.manager.refreshToken(null, this.callback);
        }
        catch (AuthenticationException e)
        {
          if (this.callback != null)
            this.callback.onError(e);
        }
        return null;
      }
    }

    /**
     * Feeds the refresh outcome to the flag and to onRefreshFailed:
     * applyACITokenToAppVaultTokenInterface becomes applyToken, clearCachedAppVaultToken becomes
     * clearCachedToken, and notify is always true.
     */
    static class RefreshOutcomeCallback
      implements IAuthenticationManager.IRefreshTokenCallback
    {
      final ATPAuthenticationManager manager;
      final boolean[] isTokenRefreshed;
      final boolean applyACITokenToAppVaultTokenInterface;
      final boolean clearCachedAppVaultToken;

      RefreshOutcomeCallback(ATPAuthenticationManager manager, boolean[] isTokenRefreshed, boolean applyACITokenToAppVaultTokenInterface, boolean clearCachedAppVaultToken)
      {
        this.manager = manager;
        this.isTokenRefreshed = isTokenRefreshed;
        this.applyACITokenToAppVaultTokenInterface = applyACITokenToAppVaultTokenInterface;
        this.clearCachedAppVaultToken = clearCachedAppVaultToken;
      }

      @Override
      public void onError(AuthenticationException e)
      {
        // The flag is set before onRefreshFailed, so it is already false even if that call throws.
        this.isTokenRefreshed[0] = false;
        this.manager.onRefreshFailed(e, this.applyACITokenToAppVaultTokenInterface, true, this.clearCachedAppVaultToken);
      }

      @Override
      public void onSuccess(String token)
      {
        // onTokenRefreshed runs on every success, even when refreshToken did not fetch a new
        // token; its failure leaves the flag true.
        this.isTokenRefreshed[0] = true;
        try
        {
          this.manager.context.getConfiguration().onTokenRefreshed();
        }
        catch (CloudSDKException e)
        {
          // Arguments of a debug log that is not emitted.
          Object[] logArgs = new Object[2];
          logArgs[0] = e.getMessage();
          logArgs[1] = e;
        }
      }
    }

    /**
     * Signs out on the server when access "1" exists; otherwise it only resets the local state.
     */
    static class LogoutOperation extends ATPAuthenticationManager$ATPAuthenticationManagerOperation
    {
      final ATPAuthenticationManager manager;
      final IAuthenticationManager.IAuthenticationCallback callback;

      LogoutOperation(ATPAuthenticationManager manager, IAuthenticationManager.IAuthenticationCallback callback)
      {
        this.manager = manager;
        this.callback = callback;
      }

      @Override
      protected Object doInBackground(Object[] params)
      {
        return runOperation();
      }

      @Override
      protected final Void runOperation()
      {
        // Without access "1" there is no token to send, so storage is not cleared and the callback
        // still gets onSuccess, with authInfo as it stands.
        if ((this.manager.authInfo != null) && (this.manager.authInfo.getAccessInfo("1") != null))
        {
          try
          {
            if (this.manager.environment != null)
            {
              CloudSDKException environmentError = this.manager.environment.checkEnvironment();
              if (environmentError != null)
              {
                if (this.callback == null)
                  throw new AuthenticationException(environmentError);
                this.callback.onError(new AuthenticationException(environmentError));
                return null;
              }
            }
            // Local state is cleared only when the server confirms the logout; a false result
            // reports OPERATION_FAILED and keeps the session.
            if (this.manager.atpClient.logout(this.manager.authInfo.getUserid(), this.manager.authInfo.getAuthToken(), this.manager.authInfo.getAccessInfo("1").getAccessToken()))
            {
              // Storage is emptied first, so the constructor finds no user token to restore; then
              // the session is trimmed, listeners are told, and authInfo is dropped.
              this.manager.storage.clearRememberMe(false);
              this.manager.storage.setAccessToken("");
              this.manager.storage.setLcid("");
              this.manager.storage.setUserToken("");
              this.manager.storage.setTimestamps(0L, 0L);
              this.manager.storage.setDeviceId(null);
              this.manager.context.clearSession();
              this.manager.clearAuthState();
              this.manager.authInfo = null;
              // authInfo was just set to null, so onSuccess receives null.
              if (this.callback != null)
                this.callback.onSuccess(this.manager.authInfo);
            }
            else if (this.callback != null)
            {
              this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.OPERATION_FAILED));
            }
          }
          catch (NullPointerException e)
          {
            if (this.callback != null)
              this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.OPERATION_FAILED));
          }
          catch (AtpExceptions.AtpLogoutFailedException e)
          {
            if (this.callback != null)
              this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.OPERATION_FAILED));
          }
          catch (CloudSDKException e)
          {
            if (this.callback != null)
              this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.OPERATION_FAILED));
          }
        }
        else
        {
          this.manager.clearAuthState();
          if (this.callback != null)
            this.callback.onSuccess(this.manager.authInfo);
        }
        return null;
      }
    }

    /**
     * Asks the server to start a password reset for the given value; only null is rejected up
     * front, so an empty string is sent.
     */
    static class ForgotPasswordOperation extends ATPAuthenticationManager$ATPAuthenticationManagerOperation
    {
      final ATPAuthenticationManager manager;
      final String email;
      final IAuthenticationManager.IForgotPasswordCallback callback;

      ForgotPasswordOperation(ATPAuthenticationManager manager, String email, IAuthenticationManager.IForgotPasswordCallback callback)
      {
        this.manager = manager;
        this.email = email;
        this.callback = callback;
      }

      @Override
      protected Object doInBackground(Object[] params)
      {
        return runOperation();
      }

      @Override
      protected final Void runOperation()
      {
        try
        {
          if (this.email == null)
          {
            if (this.callback == null)
              throw new AuthenticationException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
            this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.INVALID_PARAMETER));
          }
          else
          {
            if (this.manager.environment != null)
            {
              CloudSDKException environmentError = this.manager.environment.checkEnvironment();
              if (environmentError != null)
              {
                if (this.callback == null)
                  throw new AuthenticationException(environmentError);
                this.callback.onError(new AuthenticationException(environmentError));
                return null;
              }
            }
            // When authInfo is null, no request is made and the callback receives an error.
            if (this.manager.authInfo != null)
            {
              // On success authInfo is rebuilt from storage and access "1" is registered again;
              // the callback receives null for both transport types and challenges.
              if (this.manager.atpClient.forgotPassword(this.email, this.manager.context.getConfiguration().getClientInfo()))
              {
                this.manager.authInfo = new AuthenticationInfoImpl(this.manager.storage.getLcid(), this.manager.storage.getAccessToken(), this.manager.storage.getDeviceId());
                this.manager.onAuthenticated();
                if (this.callback != null)
                  this.callback.onSuccess(null, null);
              }
              else if (this.callback != null)
              {
                this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.INVALID_PARAMETER));
              }
            }
            else if (this.callback != null)
            {
              this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.OPERATION_UNAUTHORIZED));
            }
          }
        }
        catch (AtpExceptions.AtpForgetPasswordFailedException e)
        {
          if (this.callback != null)
            this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.OPERATION_FAILED));
        }
        catch (AtpExceptions.AtpLoginUnauthorizedException e)
        {
          if (this.callback != null)
            this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.OPERATION_UNAUTHORIZED, e.getStatusCode(), e.getErrorCodeValue(), e.getMessage()));
        }
        catch (CloudSDKException e)
        {
          if (this.callback != null)
            this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.OPERATION_FAILED));
        }
        return null;
      }
    }

    /**
     * Only validates: an empty value or an environment error goes to the callback, and nothing is
     * sent; no path calls onSuccess.
     */
    static class ValueCheckOperation extends ATPAuthenticationManager$ATPAuthenticationManagerOperation
    {
      final ATPAuthenticationManager manager;
      final String value;
      final IAuthenticationManager.IAuthenticationCallback callback;

      ValueCheckOperation(ATPAuthenticationManager manager, String value, IAuthenticationManager.IAuthenticationCallback callback)
      {
        this.manager = manager;
        this.value = value;
        this.callback = callback;
      }

      @Override
      protected Object doInBackground(Object[] params)
      {
        return runOperation();
      }

      @Override
      protected final Void runOperation()
      {
        try
        {
          if (TextUtils.isEmpty(this.value))
          {
            if (this.callback == null)
              throw new AuthenticationException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
            this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.INVALID_PARAMETER));
          }
          else if (this.manager.environment != null)
          {
            CloudSDKException environmentError = this.manager.environment.checkEnvironment();
            if (environmentError != null)
            {
              if (this.callback == null)
                throw new AuthenticationException(environmentError);
              this.callback.onError(new AuthenticationException(environmentError));
            }
          }
        }
        catch (CloudSDKException e)
        {
          if (this.callback != null)
            this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.OPERATION_FAILED));
        }
        return null;
      }
    }

    /**
     * Checks userId, then the password and the environment, then requires authInfo before logging
     * in again with the new password.
     */
    static class UpdatePasswordOperation extends ATPAuthenticationManager$ATPAuthenticationManagerOperation
    {
      final ATPAuthenticationManager manager;
      final String userId;
      final IAuthenticationManager.IAuthenticationCallback callback;
      final String password;
      final String secondaryId;

      UpdatePasswordOperation(ATPAuthenticationManager manager, String userId, IAuthenticationManager.IAuthenticationCallback callback, String password, String secondaryId)
      {
        this.manager = manager;
        this.userId = userId;
        this.callback = callback;
        this.password = password;
        this.secondaryId = secondaryId;
      }

      @Override
      protected Object doInBackground(Object[] params)
      {
        return runOperation();
      }

      @Override
      protected final Void runOperation()
      {
        try
        {
          // Both empty checks report INVALID_PARAMETER; with no callback the thrown exception
          // falls into the CloudSDKException catch below, which does nothing without a callback.
          if (TextUtils.isEmpty(this.userId))
          {
            if (this.callback == null)
              throw new AuthenticationException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
            this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.INVALID_PARAMETER));
          }
          else if (TextUtils.isEmpty(this.password))
          {
            if (this.callback == null)
              throw new AuthenticationException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
            this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.INVALID_PARAMETER));
          }
          else
          {
            if (this.manager.environment != null)
            {
              CloudSDKException environmentError = this.manager.environment.checkEnvironment();
              if (environmentError != null)
              {
                if (this.callback == null)
                  throw new AuthenticationException(environmentError);
                this.callback.onError(new AuthenticationException(environmentError));
                return null;
              }
            }
            // Requires an existing authInfo. When it is null, no request is made and the callback
            // receives an error.
            if (this.manager.authInfo != null)
            {
              // On success authInfo is rebuilt from storage and access "1" is registered again, as
              // after a sign-in; a false result keeps the old authInfo.
              if (this.manager.atpClient.loginWithSecondaryId(this.secondaryId, this.password, "", this.manager.context.getConfiguration().getClientInfo()))
              {
                this.manager.authInfo = new AuthenticationInfoImpl(this.manager.storage.getLcid(), this.manager.storage.getAccessToken(), this.manager.storage.getDeviceId());
                this.manager.onAuthenticated();
                if (this.callback != null)
                  this.callback.onSuccess(this.manager.authInfo);
              }
              else if (this.callback != null)
              {
                this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.INVALID_PARAMETER));
              }
            }
            else if (this.callback != null)
            {
              this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.OPERATION_UNAUTHORIZED));
            }
          }
        }
        catch (AtpExceptions.AtpLoginFailedException e)
        {
          if (this.callback != null)
            this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.OPERATION_FAILED));
        }
        catch (AtpExceptions.AtpLoginUnauthorizedException e)
        {
          if (this.callback != null)
            this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.OPERATION_UNAUTHORIZED, e.getStatusCode(), e.getErrorCodeValue(), e.getMessage()));
        }
        catch (CloudSDKException e)
        {
          if (this.callback != null)
            this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.OPERATION_FAILED));
        }
        return null;
      }
    }
}
