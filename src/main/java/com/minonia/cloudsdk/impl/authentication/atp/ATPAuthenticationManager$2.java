package com.minonia.cloudsdk.impl.authentication.atp;

import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.api.authentication.IProvisioningInfo;
import com.minonia.cloudsdk.impl.authentication.AuthenticationInfoImpl;
import com.minonia.cloudsdk.impl.authentication.ProvisioningInfoImpl;

/**
 * Provisions the account in info, then logs in with the same credentials. It reports to callback
 * only when one is given.
 */
class ATPAuthenticationManager$2 extends ATPAuthenticationManager$ATPAuthenticationManagerOperation
{
  final ATPAuthenticationManager manager;
  final IProvisioningInfo info;
  final IAuthenticationManager.IAuthenticationCallback callback;

  ATPAuthenticationManager$2(ATPAuthenticationManager manager, IProvisioningInfo info, IAuthenticationManager.IAuthenticationCallback callback)
  {
    this.manager = manager;
    this.info = info;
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
      // When this check returns false, the method returns without further calls. The callback is
      // handed to the check itself.
      if (this.manager.checkCanAuthenticate(this.info, this.callback))
      {
        String serverUrl = this.manager.context.getConfiguration().getAtpServerUrl(true);
        // With no ATP server URL configured, the method reports an error and returns.
        if (TextUtils.isEmpty(serverUrl)) {
          if (this.callback != null)
            this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.OPERATION_FAILED));
          return null;
        }
        this.manager.atpClient.provision(this.info.getUsername(), this.info.getAccountPassword(), this.manager.context.getConfiguration().getClientInfo());
        // Thread.interrupted clears the interrupt flag. If the task was interrupted after
        // provisioning, login is skipped and the token check below decides the outcome.
        if (!Thread.interrupted())
          this.manager.atpClient.login(this.info.getUsername(), this.info.getAccountPassword(), this.manager.context.getConfiguration().getClientInfo());
        // A non-empty stored user token is the success signal. No result from provision or login
        // is checked.
        if (!TextUtils.isEmpty(this.manager.storage.getUserToken()))
        {
          // The cast requires info to be a ProvisioningInfoImpl. Any other implementation throws
          // ClassCastException, which none of the catches below handles.
          this.manager.provisioningInfo = ((ProvisioningInfoImpl)this.info);
          this.manager.authInfo = new AuthenticationInfoImpl(this.manager.storage.getLcid(), this.manager.storage.getAccessToken(), this.info.getUsername());
          this.manager.onAuthenticated();
          if (this.callback != null)
            this.callback.onSuccess(this.manager.authInfo);
        }
        else if (this.callback != null)
        {
          this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.INVALID_PARAMETER));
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
      // Unauthorized failures keep the server status code, error code and message. Other failures
      // become a bare OPERATION_FAILED.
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
