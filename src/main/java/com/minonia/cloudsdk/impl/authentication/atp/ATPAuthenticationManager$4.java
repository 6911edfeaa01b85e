package com.minonia.cloudsdk.impl.authentication.atp;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager$IRefreshTokenCallback;

/**
 * Checks the environment, then hands the token refresh to access$6300 with a null first argument
 * and this callback.
 */
class ATPAuthenticationManager$4 extends ATPAuthenticationManager$ATPAuthenticationManagerOperation
{
  final ATPAuthenticationManager manager;
  final IAuthenticationManager$IRefreshTokenCallback callback;

  ATPAuthenticationManager$4(ATPAuthenticationManager manager, IAuthenticationManager$IRefreshTokenCallback callback)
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
      // A null environment skips the check entirely.
      if (this.manager.environment != null)
      {
        CloudSDKException environmentError = this.manager.environment.checkEnvironment();
        if (environmentError != null)
        {
          // With no callback, the error is thrown and caught below. There the null callback means
          // it goes unreported.
          if (this.callback == null)
            throw new AuthenticationException(environmentError);
          this.callback.onError(new AuthenticationException(environmentError));
          return null;
        }
      }
      ATPAuthenticationManager.access$6300(this.manager, null, this.callback);
    }
    catch (AuthenticationException e)
    {
      if (this.callback != null)
        this.callback.onError(e);
    }
    return null;
  }
}
