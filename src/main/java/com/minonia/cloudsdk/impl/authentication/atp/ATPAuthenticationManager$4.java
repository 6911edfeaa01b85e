package com.minonia.cloudsdk.impl.authentication.atp;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;

/**
 * Checks the environment, then hands the token refresh to refreshToken with a null first argument
 * and this callback.
 */
class ATPAuthenticationManager$4 extends ATPAuthenticationManager$ATPAuthenticationManagerOperation
{
  final ATPAuthenticationManager manager;
  final IAuthenticationManager.IRefreshTokenCallback callback;

  ATPAuthenticationManager$4(ATPAuthenticationManager manager, IAuthenticationManager.IRefreshTokenCallback callback)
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
