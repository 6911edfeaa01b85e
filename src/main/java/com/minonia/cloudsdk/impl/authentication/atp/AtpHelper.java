/*
 * Runs sign-in requests against the authentication service and turns their callbacks into booleans
 * or exceptions. Each operation builds its arguments, runs an operation from one of two factories
 * with a fresh LoginResult callback, then inspects what was recorded. A 4xx failure becomes
 * AtpLoginUnauthorizedException carrying the server's Errors; any other failure becomes the plain
 * failed exception. On a successful token grant, doAuthenticate also decides whether the cached
 * config location changed and downloads configuration when needed. It then stores the token,
 * expiry, lcid and metadata. The concrete operations return true or throw, never false.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

import android.text.TextUtils;

import com.bridato.lcc.platform.KeyValuePair;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.impl.api.MaintenanceMode;
import com.bridato.lcc.atp.ATPOperationFactory;
import com.minonia.cloudsdk.impl.authentication.atp.core.AccessToken;
import com.minonia.cloudsdk.impl.authentication.atp.core.ProvisioningDetailsEx;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.ApiConfigUpdater;
import com.minonia.configs.carrier.CarrierDetails;
import com.minonia.util.Log;

import java.util.Map;

public abstract class AtpHelper {
    protected final ApiConfigManager configManager;
    protected final ApiConfigUpdater configUpdater;
    protected final Log log;
    protected final ATPOperationFactory operationFactory;
    /**
     * Used in place of operationFactory only for the "refresh_token" grant in sendLoginRequest.
     */
    protected final ATPOperationFactory refreshOperationFactory;
    protected final LcidChangeListener lcidChangeListener;
    protected final AuthenticationStorage authenticationStorage;
    /**
     * Package-visible so the result callbacks can report each HTTP status to it.
     */
    MaintenanceMode maintenanceMode;

    public AtpHelper(ApiConfigManager configManager,
                     ApiConfigUpdater configUpdater,
                     Log logger,
                     ATPOperationFactory operationFactory,
                     ATPOperationFactory refreshOperationFactory,
                     LcidChangeListener lcidChangeListener,
                     AuthenticationStorage authenticationStorage,
                     MaintenanceMode maintenanceMode) {
        super();
        this.configManager = configManager;
        this.configUpdater = configUpdater;
        this.log = logger;
        this.operationFactory = operationFactory;
        this.refreshOperationFactory = refreshOperationFactory;
        this.lcidChangeListener = lcidChangeListener;
        this.authenticationStorage = authenticationStorage;
        this.maintenanceMode = maintenanceMode;
    }

    public abstract boolean login(String userName,
                                  String assertion,
                                  String locale) throws CloudSDKException, AtpExceptions.AtpLoginFailedException, AtpExceptions.AtpLoginUnauthorizedException;

    // Refresh Authentication Token
    public final boolean loginWithRefreshToken(String refereshToken,
                                               String identity) throws CloudSDKException, AtpExceptions.AtpLoginFailedException, AtpExceptions.AtpLoginUnauthorizedException {

        // The refresh token goes in the userName slot and the identity in clientID; the
        // "refresh_token" grant type makes sendLoginRequest pick refreshOperationFactory.
        return doAuthenticate(refereshToken,
                null,
                identity,
                null,
                "refresh_token",
                null,
                null);
    }

    protected final boolean doAuthenticate(String userName,
                                           String password,
                                           String clientID,
                                           String refereshToken,
                                           String strGrantType,
                                           String forceCarriersList,
                                           String strlocale) throws CloudSDKException, AtpExceptions.AtpLoginFailedException, AtpExceptions.AtpLoginUnauthorizedException {

        boolean success = false;
        final AtpHelper$LoginResult result = sendLoginRequest(userName,
                password,
                clientID,
                null,
                strGrantType,
                null,
                strlocale);
        if (result.isSuccess()) {
            // A null payload gives a null token, which skips storing and ends in
            // AtpLoginFailedException below.
            final AccessToken response = toAccessToken(result.getResponse().getData());
            if (response != null) {
                String lcid = response.getLcid();
                String userToken = response.getAccessToken();
                String expiration = response.getExpiresIn();
                String targetUrl = response.getLocationUri();
                // A response whose account type equals the configured API version value is
                // rejected as a guest account with ERR_FORBIDDEN.
                if (configManager.getApiVersion() != null
                        && configManager.getApiVersion().equals(response.getAccountType())) {
                    new StringBuilder("doAuth: login account type= ").append(response.getAccountType());
                    throw new AuthenticationException(CloudSDKException.ErrorCode.ERR_FORBIDDEN,
                            "Guest accounts cannot authenticate to the service.");
                }

                // Both lcid and access token must be non-empty; otherwise nothing is stored and
                // the method ends in AtpLoginFailedException.
                if (!TextUtils.isEmpty(lcid) && !TextUtils.isEmpty(userToken)) {
                    Map<String, String> metadata = response.getExtraValues();
                    // maintain cache
                    boolean changedOpCo = false;
                    // Read before any update, so it holds the previous login's location for the
                    // comparisons below.
                    String cachedOpCo = configManager.getConfigToken();
                    // With no cached location and none in the response, the subclass default is
                    // used; the base default is null, which leaves targetUrl empty.
                    if (TextUtils.isEmpty(cachedOpCo)
                            && TextUtils.isEmpty(targetUrl)) {
                        targetUrl = getDefaultLocation();
                    }
                    // The new location is written before the comparisons, but cachedOpCo still
                    // holds the old value.
                    if (!TextUtils.isEmpty(targetUrl)) {
                        configManager.setConfigToken(targetUrl);
                        configUpdater.saveLocationUri(targetUrl);
                    }

                    // check for new token
                    String newLcid = response.getLcid();
                    String cachedLcid = authenticationStorage.getLcid();
                    // An lcid that differs from the stored one marks a change; a missing stored
                    // lcid, as on first login, does not.
                    if (!TextUtils.isEmpty(cachedLcid)
                            && !TextUtils.isEmpty(newLcid)
                            && !newLcid.equals(cachedLcid)) {
                        changedOpCo = true;
                    }
                    // A different location also marks a change, e.g. cached "a" and new "b"; if
                    // either side is empty, no change is inferred.
                    if (!TextUtils.isEmpty(targetUrl)
                            && !TextUtils.isEmpty(cachedOpCo)
                            && !targetUrl.equals(cachedOpCo)
                            && !changedOpCo) {
                        changedOpCo = true;
                    }

                    final boolean clearAppData = changedOpCo;

                    // check if download config is necessary
                    if (!changedOpCo
                            && !TextUtils.isEmpty(cachedOpCo)
                            && configManager.isSyncEnabled()) {
                    } else if (TextUtils.isEmpty(cachedOpCo)) {
                        // cached opco is empty, first login or we've
                        // changed opco
                        if (TextUtils.isEmpty(targetUrl)) {
                            // First login with no location at all: config cannot be fetched, so
                            // sign-in fails with ERR_URL.
                            throw new CloudSDKException(
                                    CloudSDKException.ErrorCode.ERR_URL,
                                    "sncLocationUri is empty in AtpHelper.maintainConfigAndCache");
                        }
                        if (changedOpCo) {
                            configManager.setConfigToken(targetUrl);
                        }
                        // With no cached location, changedOpCo can only come from an lcid change,
                        // and then app data is cleared during the download.
                        downloadConfig(changedOpCo);
                    } else if (TextUtils.isEmpty(cachedOpCo)) { // prevSncLocationUri
                        throw new CloudSDKException(
                                CloudSDKException.ErrorCode.ERR_URL,
                                "prevSncLocationUri is empty in AtpHelper.maintainConfigAndCache");
                    } else {
                        // Reached with a cached location when something changed or sync is
                        // disabled; app data is cleared only on a change.
                        if (changedOpCo && !TextUtils.isEmpty(targetUrl)) {
                            configManager.setConfigToken(targetUrl);
                        }
                        downloadConfig(clearAppData);
                    }

                    // Credentials are stored only after the config step, so a failed download
                    // leaves the previous token in storage.
                    authenticationStorage.setUserToken(userToken);
                    authenticationStorage.setExpireFromString(expiration);
                    lcid = response.getLcid();
                    authenticationStorage.setLcid(lcid);
                    authenticationStorage.setMetadata(metadata);
                    String accessToken = response.getAccessToken();
                    if (!TextUtils.isEmpty(accessToken)) {
                        authenticationStorage.setAccessToken(accessToken);
                    }
                    // If no location is set, sign-in fails with ERR_URL even though the tokens
                    // were already stored.
                    if (!TextUtils.isEmpty(configManager.getConfigToken())) {
                        success = true;
                    } else {
                        throw new CloudSDKException(CloudSDKException.ErrorCode.ERR_URL,
                                "sncLocationUri is empty in AtpHelper.handleSuccess");
                    }
                }
            }
        } else {
            // A 4xx failure throws the unauthorized exception here; any other failure reaches the
            // generic exception below.
            throwIfUnauthorized(result);
        }

        if (!success) {
            throw new AtpExceptions.AtpLoginFailedException();
        }

        return success;
    }

    /**
     * The SDK's view (with the account type and the extra values) of the sign-in service's answer.
     */
    private static AccessToken toAccessToken(Object data) throws CloudSDKException {
        // Null data gives null; otherwise the library model's JSON is wrapped, and a JSON read
        // failure becomes an ERR_IO CloudSDKException.
        try {
            return data == null ? null : new AccessToken(((com.bridato.lcc.atp.model.AccessToken) data).getJson());
        } catch (java.io.IOException e) {
            throw new CloudSDKException(CloudSDKException.ErrorCode.ERR_IO, e);
        }
    }

    /**
     * Hook for subclasses; returning null means first login has no fallback location.
     */
    protected String getDefaultLocation() {
        return null;
    }

    private void downloadConfig(final boolean clearAppData)
            throws CloudSDKException {
        (new Object[1])[0] = clearAppData;
        // A null or "default" target aborts with ERR_ILLEGAL before anything is fetched.
        if (configManager.getTargetUrl() == null) {
            throw new CloudSDKException(CloudSDKException.ErrorCode.ERR_ILLEGAL,
                    "OpCo is null in AtpHelper.downloadConfig");
        }
        if ("default".equals(configManager.getTargetUrl())) {
            throw new CloudSDKException(CloudSDKException.ErrorCode.ERR_ILLEGAL,
                    "Default OpCo is set in AtpHelper.downloadConfig");
        }
        // Short-circuit order matters: carrier details are refreshed only when clearAppData is
        // true, and a null result aborts before the forced config download.
        if (clearAppData && configUpdater.refreshCarrierDetails() == null) {
            throw new CloudSDKException(CloudSDKException.ErrorCode.ERR_ILLEGAL,
                    "Could not download global config in AtpHelper.downloadConfig");
        }
        configUpdater.forceDownloadConfig(configManager,
                true);
    }

    /**
     * Builds and runs one authentication operation and returns its callback with the recorded
     * outcome. The tenant id starts as the locale, falls back to the target URL, and for one grant
     * type is replaced by the tenant id of the carrier found by that URL, if any.
     */
    private AtpHelper$LoginResult sendLoginRequest(String userName,
                                                   String password,
                                                   String clientID,
                                                   String refereshToken,
                                                   String strGrantType,
                                                   String forceCarriersList,
                                                   String strlocale) {
        final AtpHelper$LoginResult loginResult = new AtpHelper$LoginResult(this);
        String targetUrl = configManager.getTargetUrl();
        String tenantId = strlocale;
        if (null == tenantId) {
            tenantId = targetUrl;
        }

        if ("http://purl.oclc.org/webdata/auth/sso_token".equals(strGrantType)) {
            CarrierDetails carrierDetails = configManager.findCarrierByName(targetUrl);
            if (null != carrierDetails) {
                tenantId = carrierDetails.getTenantId();
            }
        }

        // Only the "refresh_token" grant uses the refresh factory.
        ATPOperationFactory operation = !"refresh_token".equals(strGrantType) ?
                operationFactory :
                refreshOperationFactory;
        operation.createAuthenticationOperation(userName,
                password,
                strGrantType,
                null,
                null,
                clientID,
                forceCarriersList,
                null,
                tenantId,
                refereshToken,
                null,
                loginResult).run();
        // Callers read the callback as soon as this returns, so the outcome must be recorded by
        // the time run() returns.
        return loginResult;
    }

    /**
     * Works like sendLoginRequest, but the carrier lookup runs for every request, so a carrier
     * found by target URL overrides the locale as tenant id; the extra params object is passed
     * through to the operation.
     */
    private AtpHelper$LoginResult sendUserDetailsRequest(String userName,
                                                         String password,
                                                         String clientID,
                                                         String strlocale,
                                                         Object requestParams) {
        final AtpHelper$LoginResult loginResult = new AtpHelper$LoginResult(this);
        String targetUrl = configManager.getTargetUrl();
        String tenantId = strlocale;
        if (null == tenantId) {
            tenantId = targetUrl;
        }

        CarrierDetails carrierDetails = configManager.findCarrierByName(targetUrl);
        if (null != carrierDetails) {
            tenantId = carrierDetails.getTenantId();
        }

        ATPOperationFactory operation = !"refresh_token".equals(null) ?
                operationFactory :
                refreshOperationFactory;
        operation.createUserDetailsOperation("user_details",
                "auto",
                null,
                null,
                userName,
                null,
                null,
                null,
                password,
                tenantId,
                requestParams,
                loginResult).run();
        return loginResult;
    }

    public final boolean forgetPassword(
            String email,
            String strlocale) throws AtpExceptions.AtpForgetPasswordFailedException, AtpExceptions.AtpLoginUnauthorizedException {

        boolean success = false;
        // The email is sent as user name with a fixed grant type and no password; any successful
        // response counts, and its data is not read.
        final AtpHelper$LoginResult result = sendLoginRequest(email,
                null,
                null,
                null,
                "http://purl.oclc.org/webdata/auth/ccua",
                null,
                strlocale);
        if (result.isSuccess()) {
            success = true;
        } else {
            throwIfUnauthorized(result);
        }

        if (!success) {
            throw new AtpExceptions.AtpForgetPasswordFailedException();
        }

        return success;
    }

    public final boolean loginWithUserDetails(
            String userName,
            String password,
            String strlocale) throws AtpExceptions.AtpLoginFailedException, AtpExceptions.AtpLoginUnauthorizedException {

        // Succeeds only when the user-details response carries a non-empty identifier; a 4xx
        // throws the unauthorized exception, and anything else throws the failed one.
        final AtpHelper$LoginResult result = sendUserDetailsRequest(
                userName,
                password,
                null,
                strlocale,
                null);
        final boolean success = hasProvisioningDetails(result);
        if (!success) {
            throw new AtpExceptions.AtpLoginFailedException();
        }

        return success;
    }

    public final boolean resetPassword(
            String userName,
            String password,
            String assertion,
            String strlocale) throws AtpExceptions.AtpLoginFailedException, AtpExceptions.AtpLoginUnauthorizedException {

        // Adds the assertion and the password again as its confirmation to the secondary list; the
        // primary list and enabled flag stay untouched.
        final AtpAdditionalHttpParams requestParams = new AtpAdditionalHttpParams();
        requestParams.getSecondaryParams().add(new KeyValuePair("assertion", assertion));
        requestParams.getSecondaryParams().add(new KeyValuePair("confirmNewPassword", password));

        final AtpHelper$LoginResult result = sendUserDetailsRequest(
                userName,
                password,
                null,
                strlocale,
                requestParams);
        final boolean success = hasProvisioningDetails(result);
        if (!success) {
            throw new AtpExceptions.AtpLoginFailedException();
        }

        return success;
    }

    private boolean hasProvisioningDetails(AtpHelper$LoginResult result) throws AtpExceptions.AtpLoginUnauthorizedException {
        boolean success = false;
        if (result.isSuccess()) {
            // The response data is cast to ProvisioningDetailsEx; a response without an identifier
            // counts as failure.
            ProvisioningDetailsEx response = (ProvisioningDetailsEx) result.getResponse().getData();
            if ((response != null) && (!TextUtils.isEmpty(response.getIdentifier()))) {
                success = true;
            }
        } else {
            throwIfUnauthorized(result);
        }

        return success;
    }

    public final boolean logout(String lcid,
                                String locale,
                                String DSID) throws AtpExceptions.AtpLogoutFailedException {
        boolean success = false;
        final AtpHelper$LogoutResult taskCallback = new AtpHelper$LogoutResult(this);
        // Runs on the main factory; any unsuccessful result, 4xx or not, throws
        // AtpLogoutFailedException.
        operationFactory.createLogoutOperation(lcid,
                locale,
                DSID,
                taskCallback).run();
        if (taskCallback.isSuccess()) {
            success = true;
        }

        if (!success) {
            throw new AtpExceptions.AtpLogoutFailedException();
        }

        return success;
    }

    private void throwIfUnauthorized(AtpHelper$LoginResult result) throws AtpExceptions.AtpLoginUnauthorizedException {
        // Only a 4xx recorded by onError triggers this; other errors and successes with a null
        // response fall through to the caller's own failure exception.
        if (result.isClientError()) {
            throw new AtpExceptions.AtpLoginUnauthorizedException(result.getErrors());
        }
    }

    public final boolean provision(String userName, String password, String locale) throws AtpExceptions.AtpLoginFailedException, AtpExceptions.AtpLoginUnauthorizedException {
        // Alias for loginWithUserDetails.
        return loginWithUserDetails(userName, password, locale);
    }

    public final boolean loginWithLcid(String lcid, String token) throws CloudSDKException, AtpExceptions.AtpLoginFailedException, AtpExceptions.AtpLoginUnauthorizedException {
        // Arguments swap places: the token becomes the refresh token and the lcid the identity.
        return loginWithRefreshToken(token, lcid);
    }

    public final boolean loginWithSecondaryId(String secondaryId, String password, String assertion, String locale) throws AtpExceptions.AtpLoginFailedException, AtpExceptions.AtpLoginUnauthorizedException {
        // Delegates to resetPassword with the secondary id as user name.
        return resetPassword(secondaryId, password, assertion, locale);
    }

    public final boolean forgotPassword(String email, String locale) throws AtpExceptions.AtpForgetPasswordFailedException, AtpExceptions.AtpLoginUnauthorizedException {
        return forgetPassword(email, locale);
    }
}
