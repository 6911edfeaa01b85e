package com.minonia.cloudsdk.impl.authentication.atp;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;

/**
 * Logs out on the server when access info "1" exists, then wipes stored credentials and the
 * session.
 */
class ATPAuthenticationManager$6 extends ATPAuthenticationManager$ATPAuthenticationManagerOperation
{
  final ATPAuthenticationManager manager;
  final IAuthenticationManager.IAuthenticationCallback callback;

  ATPAuthenticationManager$6(ATPAuthenticationManager manager, IAuthenticationManager.IAuthenticationCallback callback)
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
    // With no authInfo or no access info under "1", only local auth state is cleared. onSuccess
    // then receives the current authInfo, which may be non-null.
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
        // Local state is cleared only when logout returns true. False leaves every stored value in
        // place and reports OPERATION_FAILED.
        if (this.manager.atpClient.logout(this.manager.authInfo.getUserid(), this.manager.authInfo.getAuthToken(), this.manager.authInfo.getAccessInfo("1").getAccessToken()))
        {
          this.manager.storage.clearRememberMe(false);
          this.manager.storage.setAccessToken("");
          this.manager.storage.setLcid("");
          this.manager.storage.setUserToken("");
          this.manager.storage.setTimestamps(0L, 0L);
          this.manager.storage.setDeviceId(null);
          this.manager.context.clearSession();
          this.manager.clearAuthState();
          // authInfo is nulled before the callback, so onSuccess always receives null on this
          // path.
          this.manager.authInfo = null;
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
        // A NullPointerException anywhere in the try, including from the chained getters, is
        // reported as OPERATION_FAILED.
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
