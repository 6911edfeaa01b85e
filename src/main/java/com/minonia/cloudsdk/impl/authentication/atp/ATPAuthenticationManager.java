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
 * Authentication manager of the ATP sign-in service. Each call runs one of the numbered operations
 * in the background; the user token and access token are kept in AuthenticationStorage, and the
 * user's own access info is stored under id "1".
 */
public class ATPAuthenticationManager extends BAuthenticationManagerImpl
        implements IAuthenticationManager, IAuthenticationManagerEx {

    /**
     * Server settings and session of the operations (hides the Android context of the base class).
     */
    final class AtpContext {
        AtpContext getConfiguration() {
            return this;
        }

        String getAtpServerUrl(boolean global) {
            return configManager.getBasePath(global);
        }

        String getClientInfo() {
            return configManager.getCarrierDisplayName();
        }

        void onTokenRefreshed() throws CloudSDKException {
            notifyTokenRefreshed();
        }

        void clearSession() {
            if (authInfo != null) {
                // the user's own access info stays until the refresh replaces it, so that no
                // storage manager finds none in the meantime
                IAccessInfo own = authInfo.getAccessInfo("1");
                authInfo.clearAccessInfos();
                authInfo.addAccessInfo(own);
            }
        }
    }

    final AtpContext context = new AtpContext();
    final ApiConfigManager configManager;
    final AuthenticationStorage storage;
    final AtpHelper atpClient;
    final ICloudSDKShareObject environment;
    AuthenticationInfoImpl authInfo;
    ProvisioningInfoImpl provisioningInfo;

    public ATPAuthenticationManager(android.content.Context androidContext) {
        init(androidContext);
        environment = shareObject;
        configurationManager = shareObject.getConfigurationManager();
        configManager = configurationManager.getConfigManager();
        storage = new AuthenticationStorage(androidContext.getResources(), shareObject.getPreferenceManager(), log);
        final GlobalAtpConfiguration global = new GlobalAtpConfiguration(configManager, log, shareObject.getClient());
        final LocalAtpConfiguration local = new LocalAtpConfiguration(configManager, log, shareObject.getClient());
        atpClient = new DefaultAtpHelper(configManager, configurationManager.getConfigUpdater(), log,
                new ATPOperationFactory(new AtpPlatform(AndroidPlatformFactory.createPlatform(androidContext, global),
                        configManager, log, shareObject.getClient()), global),
                new ATPOperationFactory(new AtpPlatform(AndroidPlatformFactory.createPlatform(androidContext, local),
                        configManager, log, shareObject.getClient()), local),
                new ATPAuthenticationManager$1(this), storage, shareObject.getMaintenanceMode());
        if (!TextUtils.isEmpty(storage.getUserToken())) {
            authInfo = new AuthenticationInfoImpl(storage.getLcid(), storage.getAccessToken(), storage.getDeviceId());
            onAuthenticated();
        }
    }

    private static void run(AsyncTask task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void authenticate(EAuthenticationKey key, String keyValue, String password, IAuthenticationCallback callback) {
        run(new ATPAuthenticationManager$3(this, key, password, keyValue, callback));
    }

    @Override
    public IProvisioningInfo createProvisionInfo(String username, String firstName, String lastName, String email,
                                                 String accountPassword, String msisdn) {
        return new ProvisioningInfoImpl(username, firstName, lastName, email, accountPassword, msisdn);
    }

    @Override
    public void provision(IProvisioningInfo info, IAuthenticationCallback callback) {
        run(new ATPAuthenticationManager$2(this, info, callback));
    }

    @Override
    public void forgotPassword(EAuthenticationKey key, String keyValue, IForgotPasswordCallback callback) {
        run(new ATPAuthenticationManager$7(this, keyValue, callback));
    }

    @Override
    public void updatePassword(EAuthenticationCodeKey codeKey, String code, String newPassword, String authCode,
                               String userId, IAuthenticationCallback callback) {
        run(new ATPAuthenticationManager$9(this, userId, callback, newPassword, userId));
    }

    @Override
    public void refreshAccessToken(IRefreshTokenCallback callback) {
        run(new ATPAuthenticationManager$4(this, callback));
    }

    @Override
    public void logout(IAuthenticationCallback callback) {
        run(new ATPAuthenticationManager$6(this, callback));
    }

    @Override
    public IAuthenticationInfo getAuthenticationInfo() {
        return authInfo;
    }

    /**
     * False when value is empty or the environment blocks the call; the error then goes to the
     * callback, or is thrown when there is none.
     */
    final boolean checkCanAuthenticate(String value, IAuthenticationCallback callback) throws AuthenticationException {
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

    final boolean checkCanAuthenticate(IProvisioningInfo info, IAuthenticationCallback callback) throws AuthenticationException {
        return checkCanAuthenticate(info == null || TextUtils.isEmpty(info.getAccountPassword()) ? null : info.getUsername(), callback);
    }

    /**
     * Puts the stored access token under access info "1" (the user's default repository, shown under its
     * configured name) and tells the listeners.
     */
    final void onAuthenticated() {
        String repository = configManager.getDefaultRepositoryName();
        final AccessInfoImpl accessInfo = new AccessInfoImpl(TextUtils.isEmpty(repository) ? "1" : repository, "1", storage.getAccessToken(),
                new Date(storage.getExpireTime()), storage.getMetadata(), authInfo.getUserid(), false);
        authInfo.addAccessInfo(accessInfo);
        notifyAuthenticated();
    }

    final void onLoginSuccess() {
        provisioningInfo = null;
    }

    final void onLoginFailure() {
        storage.setUserToken("");
        notifyUnauthenticated();
    }

    final void clearAuthState() {
        provisioningInfo = null;
        notifyUnauthenticated();
    }

    /** Gets a new access token with the stored user token; the result goes to the callback. */
    final void refreshToken(String accessInfoId, IRefreshTokenCallback callback) throws AuthenticationException {
        refreshToken(accessInfoId, false, callback);
    }

    public final void refreshToken(String accessInfoId, boolean force, IRefreshTokenCallback callback) throws AuthenticationException {
        AuthenticationException error = null;
        try {
            boolean fetch = force || TextUtils.isEmpty(storage.getAccessToken()) || storage.getExpireTime() <= System.currentTimeMillis();
            if (fetch) {
                atpClient.loginWithRefreshToken(storage.getUserToken(), storage.getLcid());
            }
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

    final void refreshSession() throws CloudSDKException {
        refreshToken("1", true, null);
    }

    @Override
    public IAccessInfo getAccessInfo(String key) {
        IAccessInfo info = authInfo != null ? authInfo.getAccessInfo(key) : null;
        // the default repository, however it is named, is the user's own access "1"
        return info == null && authInfo != null && environment.isDefaultRepository(key) ? authInfo.getAccessInfo("1") : info;
    }

    @Override
    public void setAccessInfo(IAccessInfo accessInfo) {
        if (authInfo != null) {
            authInfo.addAccessInfo(accessInfo);
        }
    }

    @Override
    public boolean refreshAccessToken(String token, boolean force, IRefreshTokenCallback callback) {
        final boolean[] refreshed = new boolean[1];
        try {
            refreshToken(token, force, new ATPAuthenticationManager$5(this, refreshed, true, force));
        } catch (AuthenticationException e) {
            refreshed[0] = false;
        }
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
        refreshToken("1", false, null);
    }

    /** Forgets the access token when it is the stored one. */
    @Override
    public void removeToken(String token) {
        if (token != null && token.equals(storage.getAccessToken())) {
            storage.setAccessToken("");
        }
    }
}
