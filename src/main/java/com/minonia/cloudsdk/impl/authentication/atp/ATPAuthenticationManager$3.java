package com.minonia.cloudsdk.impl.authentication.atp;

import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.EAuthenticationKey;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.impl.authentication.AuthenticationInfoImpl;

/**
 * Logs in either with an LCID when key is LCID, or with keyValue as the user name. The outcome
 * goes to callback.
 */
class ATPAuthenticationManager$3 extends ATPAuthenticationManager$ATPAuthenticationManagerOperation
{
  final ATPAuthenticationManager manager;
  final EAuthenticationKey key;
  final String password;
  final String keyValue;
  final IAuthenticationManager.IAuthenticationCallback callback;

  ATPAuthenticationManager$3(ATPAuthenticationManager manager, EAuthenticationKey key, String password, String keyValue, IAuthenticationManager.IAuthenticationCallback callback)
  {
    this.manager = manager;
    this.key = key;
    this.password = password;
    this.keyValue = keyValue;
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
      if (this.key == EAuthenticationKey.LCID)
      {
        String serverUrl = this.manager.context.getConfiguration().getAtpServerUrl(true);
        if (TextUtils.isEmpty(serverUrl))
        {
          if (this.callback != null)
            this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.INVALID_PARAMETER));
          return null;
        }
        // authInfo is cleared before the LCID login, so it stays null on every failure path of
        // this branch.
        this.manager.authInfo = null;
        // An empty password fails with INVALID_PARAMETER before any network call.
        if (!TextUtils.isEmpty(this.password))
        {
          this.manager.atpClient.loginWithLcid(this.keyValue, this.password);
          if (!TextUtils.isEmpty(this.manager.storage.getUserToken()))
          {
            // Arguments of a debug log that is not emitted.
            Object[] logArgs = new Object[4];
            logArgs[0] = this.manager.storage.getLcid();
            logArgs[1] = this.manager.storage.getAccessToken();
            logArgs[2] = this.keyValue;
            logArgs[3] = this.password;
            // Here the third value is the stored device id, which this branch never sets.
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
          this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.INVALID_PARAMETER));
        }
      }
      else if (this.manager.checkCanAuthenticate(this.keyValue, this.callback))
      {
        if (!TextUtils.isEmpty(this.manager.context.getConfiguration().getAtpServerUrl(true)))
        {
          this.manager.atpClient.login(this.keyValue, this.password, this.manager.context.getConfiguration().getClientInfo());
          if (!TextUtils.isEmpty(this.manager.storage.getUserToken()))
          {
            this.manager.storage.setDeviceId(this.keyValue);
            this.manager.authInfo = new AuthenticationInfoImpl(this.manager.storage.getLcid(), this.manager.storage.getAccessToken(), this.manager.storage.getDeviceId());
            this.manager.onAuthenticated();
            // Only this branch calls onLoginSuccess or onLoginFailure on its normal paths. LCID
            // results reach the callback alone.
            this.manager.onLoginSuccess();
            if (this.callback != null)
              this.callback.onSuccess(this.manager.authInfo);
          }
          else
          {
            this.manager.onLoginFailure();
            if (this.callback != null)
              this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.INVALID_PARAMETER));
          }
        }
        else
        {
          this.manager.onLoginFailure();
          if (this.callback != null)
            this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.INVALID_PARAMETER));
        }
      }

    }
    catch (AtpExceptions.AtpLoginFailedException e)
    {
      // Every caught exception calls onLoginFailure, whichever branch threw it, LCID included.
      this.manager.onLoginFailure();
      if (this.callback != null)
        this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.OPERATION_FAILED));
    }
    catch (AtpExceptions.AtpLoginUnauthorizedException e)
    {
      this.manager.onLoginFailure();
      if (this.callback != null)
        this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.OPERATION_UNAUTHORIZED, e.getStatusCode(), e.getErrorCodeValue(), e.getMessage()));
    }
    catch (AuthenticationException e)
    {
      // A thrown AuthenticationException reaches the callback unchanged rather than being turned
      // into OPERATION_FAILED.
      this.manager.onLoginFailure();
      if (this.callback != null)
        this.callback.onError(e);
    }
    catch (CloudSDKException e)
    {
      this.manager.onLoginFailure();
      if (this.callback != null)
        this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.OPERATION_FAILED));
    }
    return null;
  }
}
