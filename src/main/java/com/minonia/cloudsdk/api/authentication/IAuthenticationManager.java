package com.minonia.cloudsdk.api.authentication;

import java.util.List;

/**
 * Signs the user in and out and keeps the access tokens. Calls run in the background and report
 * through their callback.
 */
public interface IAuthenticationManager {

    /**
     * Result of authenticate, provision, logout and updatePassword.
     */
    interface IAuthenticationCallback {
        void onSuccess(IAuthenticationInfo authenticationInfo);

        void onError(AuthenticationException exception);
    }

    /**
     * Result of forgotPassword.
     */
    interface IForgotPasswordCallback {
        void onSuccess(List<EAuthenticationTransportType> transportTypes, List<IAuthenticationChallenge> challenges);

        void onError(AuthenticationException exception);
    }

    /**
     * Result of an access token refresh.
     */
    interface IRefreshTokenCallback {
        void onSuccess(String accessToken);

        void onError(AuthenticationException exception);
    }

    void authenticate(EAuthenticationKey key, String keyValue, String password, IAuthenticationCallback callback)
            throws AuthenticationException;

    IProvisioningInfo createProvisionInfo(String username, String firstName, String lastName, String email,
                                          String accountPassword, String msisdn);

    void provision(IProvisioningInfo info, IAuthenticationCallback callback) throws AuthenticationException;

    void forgotPassword(EAuthenticationKey key, String keyValue, IForgotPasswordCallback callback)
            throws AuthenticationException;

    void updatePassword(EAuthenticationCodeKey codeKey, String code, String newPassword, String authCode,
                        String userId, IAuthenticationCallback callback) throws AuthenticationException;

    void refreshAccessToken(IRefreshTokenCallback callback);

    void logout(IAuthenticationCallback callback);

    IAuthenticationInfo getAuthenticationInfo();
}
