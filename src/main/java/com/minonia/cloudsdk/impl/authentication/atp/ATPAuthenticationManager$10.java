package com.minonia.cloudsdk.impl.authentication.atp;

import android.os.AsyncTask;

import com.minonia.cloudsdk.api.CloudSDKException;

/**
 * Runs refreshSession off the calling thread. The task result is always null, whether or not the
 * refresh throws.
 */
class ATPAuthenticationManager$10 extends AsyncTask
{
  final ATPAuthenticationManager manager;

  ATPAuthenticationManager$10(ATPAuthenticationManager manager)
  {
    this.manager = manager;
  }

  @Override
  protected Object doInBackground(Object[] params)
  {
    return performInBackground();
  }

  private Void performInBackground()
  {
    try
    {
      this.manager.refreshSession();
      return null;
    }
    catch (CloudSDKException e)
    {
    }
    return null;
  }
}
