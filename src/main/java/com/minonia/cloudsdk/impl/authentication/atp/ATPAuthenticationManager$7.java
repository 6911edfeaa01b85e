package com.minonia.cloudsdk.impl.authentication.atp;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.impl.authentication.AuthenticationInfoImpl;

/**
 * Requests a password reset for email and reports through callback.
 */
class ATPAuthenticationManager$7 extends ATPAuthenticationManager$ATPAuthenticationManagerOperation
{
  final ATPAuthenticationManager manager;
  final String email;
  final IAuthenticationManager.IForgotPasswordCallback callback;

  ATPAuthenticationManager$7(ATPAuthenticationManager manager, String email, IAuthenticationManager.IForgotPasswordCallback callback)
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
      // Only null is rejected. An empty email still goes on to the environment check and the
      // server call.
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
            // With no callback, the error is thrown and caught below, where it goes unreported.
            if (this.callback == null)
              throw new AuthenticationException(environmentError);
            this.callback.onError(new AuthenticationException(environmentError));
            return null;
          }
        }
        // When authInfo is null, no request is made and the callback receives an error.
        if (this.manager.authInfo != null)
        {
          if (this.manager.atpClient.forgotPassword(this.email, this.manager.context.getConfiguration().getClientInfo()))
          {
            // On success authInfo is rebuilt from storage, and onSuccess gets two nulls.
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
