/*
 * Runs work on AsyncTask's background thread by delegating doInBackground to runOperation, whose
 * result becomes the task result.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

import android.os.AsyncTask;

public class ATPAuthenticationManager$ATPAuthenticationManagerOperation extends AsyncTask
{
  @Override
  protected Object doInBackground(Object[] params)
  {
    return runOperation();
  }

  /**
   * Returns null unless overridden.
   */
  protected Void runOperation()
  {
    return null;
  }
}
