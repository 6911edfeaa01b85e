package com.minonia.cloudsdk.impl.authentication.atp;

import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;

/**
 * Only validates value and the environment. No request is made, and onSuccess is never called.
 */
class ATPAuthenticationManager$8 extends ATPAuthenticationManager$ATPAuthenticationManagerOperation
{
  final ATPAuthenticationManager manager;
  final String value;
  final IAuthenticationManager.IAuthenticationCallback callback;

  ATPAuthenticationManager$8(ATPAuthenticationManager manager, String value, IAuthenticationManager.IAuthenticationCallback callback)
  {
    this.manager = manager;
    this.value = value;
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
      // Null and empty values are both rejected with INVALID_PARAMETER.
      if (TextUtils.isEmpty(this.value))
      {
        if (this.callback == null)
          throw new AuthenticationException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
        this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.INVALID_PARAMETER));
      }
      else if (this.manager.environment != null)
      {
        CloudSDKException environmentError = this.manager.environment.checkEnvironment();
        // When the environment check passes, or environment is null, the method ends without
        // calling the callback at all.
        if (environmentError != null)
        {
          if (this.callback == null)
            throw new AuthenticationException(environmentError);
          this.callback.onError(new AuthenticationException(environmentError));
        }
      }
    }
    catch (CloudSDKException e)
    {
      if (this.callback != null)
        this.callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.OPERATION_FAILED));
    }
    return null;
  }
}
