package com.minonia.syncdrive.android.nab;

import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.OperationResult;

class NabManager$3
  implements IOperationObserver
{
  final NabManager manager;

  NabManager$3(NabManager manager)
  {
    this.manager = manager;
  }
  
  @Override
  public void onEnd(OperationResult result)
  {
    synchronized (this)
    {
      // Wakes loginWithParams, which waits on this object, then passes the login result to the
      // auth listeners.
      notifyAll();
      this.manager.notifyAuthListeners(result);
    }
  }
}
