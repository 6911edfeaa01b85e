/*
 * Reports a logout's outcome to a plain SDK listener by posting code 6 with arg 0 on success or 1
 * on failure.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAuthenticationInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager.IAuthenticationCallback;
import com.minonia.util.Log;

class CloudSdkHelper$LogoutCallback implements IAuthenticationCallback
{
    CloudSdkHelper.SDKListener listener;
    CloudSdkHelper helper;
    
    CloudSdkHelper$LogoutCallback(final CloudSdkHelper helper, final CloudSdkHelper.SDKListener listener) {
        this.helper = helper;
        this.listener = listener;
    }
    
    @Override
    public void onError(final AuthenticationException ex) {
        final Log mLog = this.helper.mLog;
        final String tag = CloudSdkHelper.TAG;
        new StringBuilder("logout - logout failed  = ").append(ex);
        // The handler sends code 6 to SDKListener.onSuccess, so a failed logout reaches the
        // listener as onSuccess(1), and the AuthenticationException itself is not passed on.
        CloudSdkHelper.postListener(this.helper, 6, 1, this.listener);
    }
    
    @Override
    public void onSuccess(final IAuthenticationInfo authenticationInfo) {
        final Log mLog = this.helper.mLog;
        final String tag = CloudSdkHelper.TAG;
        // The returned authentication info is not forwarded; the listener receives only the status
        // 0.
        CloudSdkHelper.postListener(this.helper, 6, 0, this.listener);
    }
}
