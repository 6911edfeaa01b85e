package com.minonia.syncdrive.android.nab;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.OperationResult;
import com.minonia.util.Log;

class NabManager$2
  implements IOperationObserver
{
  final NabManager manager;
  final NabProxy proxy;

  NabManager$2(NabManager manager, NabProxy proxy)
  {
    this.manager = manager;
    this.proxy = proxy;
  }
  
  @Override
  public void onEnd(OperationResult result)
  {
    // Sync is started only for result code 0 whose data is the Integer 1. Data of any other type
    // makes the cast throw ClassCastException.
    if ((result != null) && 
      (result.getResultCode() == 0) && 
      (result.getData() != null) &&
      (((Integer)result.getData()).intValue() == 1))
    {
      try
      {
        if (this.manager.syncManager.isAutoSync())
        {
          this.manager.syncManager.setSyncing(true);
          this.manager.syncManager.notifyIfSyncing();
        }
      }
      catch (RuntimeException e)
      {
        Log log = this.manager.log;
        String tag = NabManager.TAG;
        new StringBuilder("onNewGcmPushReceived - onEnd : exception ").append(e);
      }
    }
    // The proxy is disconnected on every outcome, including a null result.
    this.proxy.disconnect();
  }
}
