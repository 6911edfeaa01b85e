package com.minonia.syncdrive.android.nab;

import android.os.AsyncTask;

import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.minonia.util.Log;

class NabManager$6
  extends AsyncTask<Void, Void, Void>
{
  final NabManager manager;
  final NabProxy proxy;
  final String filePath;
  final NabResultHandler handler;

  NabManager$6(NabManager manager, NabProxy proxy, String filePath, NabResultHandler handler)
  {
    this.manager = manager;
    this.proxy = proxy;
    this.filePath = filePath;
    this.handler = handler;
  }
  
  @Override
  protected Void doInBackground(Void... params)
  {
    return setAccountFileInBackground();
  }
  
  @Override
  protected void onPostExecute(Void result) {}
  
  private Void setAccountFileInBackground()
  {
    try
    {
      // Runs off the main thread. The proxy was already connected by setAccountFileAsync.
      boolean ret = this.proxy.getService().setAccountFilePath(this.filePath);
      if (handler != null)
      {
        // On rejection, the proxy is disconnected before the handler learns of error 102. On
        // success, it stays connected.
        if (!ret)
        {
          this.proxy.disconnect();
          this.handler.onNabCallFail(new NabException("File not supported", 102));
        }
        else
        {
          this.handler.onNabCallSuccess(NabActions.SET_ACCOUNT_FILE_PATH, null);
        }
      }
    }
    catch (NabException ex)
    {
      Log log = this.manager.log;
      String tag = NabManager.TAG;
      // With a null handler, the error is dropped, but the proxy is still disconnected.
      if (handler != null)
      {
        this.handler.onNabCallFail(ex);
      }
      this.proxy.disconnect();
    }
    return null;
  	}
}
