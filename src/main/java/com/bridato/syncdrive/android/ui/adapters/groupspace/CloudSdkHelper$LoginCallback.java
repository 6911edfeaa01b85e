/*
 * Turns the outcome of an authentication request into a message for an SDKListener, posted through
 * CloudSdkHelper.postListener with the listener given at construction. On success it reads the
 * user and each access-info entry of the returned IAuthenticationInfo before posting. On failure
 * it posts at once. Only the numeric result distinguishes the outcomes, so no account details
 * travel with the message.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager.IAuthenticationCallback;
import com.minonia.util.Log;

/**
 * Login callback. The listener gets message 2 with 0 on success or 1 on failure.
 */
class CloudSdkHelper$LoginCallback implements IAuthenticationCallback {
    /**
     * Handed to postListener on both outcomes, so the caller that started the login gets the
     * result.
     */
    CloudSdkHelper.SDKListener mListener;
    CloudSdkHelper helper;

    CloudSdkHelper$LoginCallback(CloudSdkHelper helper, CloudSdkHelper.SDKListener listener) {
        this.helper = helper;
        this.mListener = listener;
    }

    /**
     * getUser() and getAccessInfos() are dereferenced before the post. A null user or access-info
     * collection would throw and leave the listener with no message.
     */
    @Override
    public void onSuccess(IAuthenticationInfo authenticationInfo) {
        Log log = this.helper.mLog;
        String prefix = CloudSdkHelper.logPrefix;
        // Everything built from authenticationInfo here feeds only discarded builders. The
        // listener receives no part of it.
        new StringBuilder("AccountName = ").append(authenticationInfo.getUser().getAccountName());
        log = this.helper.mLog;
        prefix = CloudSdkHelper.logPrefix;
        new StringBuilder("Lcid  = ").append(authenticationInfo.getUserid());
        // Walks each access entry. With an empty collection the loop is skipped and the post still
        // follows.
        for (IAccessInfo accessInfo : authenticationInfo.getAccessInfos()) {
            log = this.helper.mLog;
            prefix = CloudSdkHelper.logPrefix;
            new StringBuilder("login - Name = ").append(accessInfo.getName());
            log = this.helper.mLog;
            prefix = CloudSdkHelper.logPrefix;
            new StringBuilder("login - Id = ").append(accessInfo.getId());
            log = this.helper.mLog;
            prefix = CloudSdkHelper.logPrefix;
            new StringBuilder("login - AccessToken = ").append(accessInfo.getAccessToken());
            log = this.helper.mLog;
            prefix = CloudSdkHelper.logPrefix;
            new StringBuilder("login - Owner = ").append(accessInfo.getOwner());
            log = this.helper.mLog;
            prefix = CloudSdkHelper.logPrefix;
            new StringBuilder("login - Token expiration date = ").append(accessInfo.getAccessTokenExpirationDate());
            log = this.helper.mLog;
            prefix = CloudSdkHelper.logPrefix;
            new StringBuilder("login - Permissions = ").append(accessInfo.getPermissions());
        }
        // Posted only after every entry has been read, so the listener hears of success last.
        CloudSdkHelper.postListener(this.helper, 2, 0, this.mListener);
    }

    @Override
    public void onError(AuthenticationException e) {
        Log log = this.helper.mLog;
        String prefix = CloudSdkHelper.logPrefix;
        // The AuthenticationException is not forwarded; the listener only sees result code 1.
        CloudSdkHelper.postListener(this.helper, 2, 1, this.mListener);
    }
}
