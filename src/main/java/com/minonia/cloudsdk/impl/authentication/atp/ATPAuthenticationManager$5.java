package com.minonia.cloudsdk.impl.authentication.atp;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;

/**
 * Refresh callback that writes its outcome into isTokenRefreshed[0]. The shared one-element array
 * carries the result back to whoever created it.
 */
class ATPAuthenticationManager$5
  implements IAuthenticationManager.IRefreshTokenCallback
{
  final ATPAuthenticationManager manager;
  final boolean[] isTokenRefreshed;
  final boolean applyACITokenToAppVaultTokenInterface;
  final boolean clearCachedAppVaultToken;

  ATPAuthenticationManager$5(ATPAuthenticationManager manager, boolean[] isTokenRefreshed, boolean applyACITokenToAppVaultTokenInterface, boolean clearCachedAppVaultToken)
  {
    this.manager = manager;
    this.isTokenRefreshed = isTokenRefreshed;
    this.applyACITokenToAppVaultTokenInterface = applyACITokenToAppVaultTokenInterface;
    this.clearCachedAppVaultToken = clearCachedAppVaultToken;
  }

  @Override
  public void onError(AuthenticationException e)
  {
    // The flag is set before onRefreshFailed, so it is already false even if that call throws.
    this.isTokenRefreshed[0] = false;
    this.manager.onRefreshFailed(e, this.applyACITokenToAppVaultTokenInterface, true, this.clearCachedAppVaultToken);
  }

  @Override
  public void onSuccess(String token)
  {
    this.isTokenRefreshed[0] = true;
    try
    {
      // A failure in onTokenRefreshed does not undo the true flag already written.
      this.manager.context.getConfiguration().onTokenRefreshed();
    }
    catch (CloudSDKException e)
    {
      // Arguments of a debug log that is not emitted.
      Object[] logArgs = new Object[2];
      logArgs[0] = e.getMessage();
      logArgs[1] = e;
    }
  }
}
