package com.minonia.syncdrive.android.nab;

import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.OperationResult;
import com.minonia.util.Log;

class NabManager$4
  implements IOperationObserver
{
  final NabManager manager;

  NabManager$4(NabManager manager)
  {
    this.manager = manager;
  }
  
  @Override
  public void onEnd(OperationResult result)
  {
    synchronized (this)
    {
      // Wakes logout2, which waits on this object. The result must be non-null, since its code is
      // read directly.
      notifyAll();
      if (result.getResultCode() == 0)
      {
        Log log = this.manager.log;
        String tag = NabManager.TAG;
      }
      else
      {
        Log log = this.manager.log;
        String tag = NabManager.TAG;
      }
    }
  }
}
