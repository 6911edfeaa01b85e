package com.minonia.cloudsdk.impl.authentication.atp;

import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.impl.authentication.AuthenticationInfoImpl;

/**
 * Logs in with secondaryId and password. userId is checked for emptiness but is not sent.
 */
class ATPAuthenticationManager$9 extends ATPAuthenticationManager$ATPAuthenticationManagerOperation
{
  final ATPAuthenticationManager manager;
  final String userId;
  final IAuthenticationManager.IAuthenticationCallback callback;
  final String password;
  final String secondaryId;

  ATPAuthenticationManager$9(ATPAuthenticationManager manager, String userId, IAuthenticationManager.IAuthenticationCallback callback, String password, String secondaryId)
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
      // userId and password must be non-empty. secondaryId is not checked and is passed as is.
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
        // A null environment skips the check. An environment error returns before any request.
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
          // Success is the boolean from loginWithSecondaryId, not the stored user token used by
          // the other logins. The third argument is always the empty string.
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
