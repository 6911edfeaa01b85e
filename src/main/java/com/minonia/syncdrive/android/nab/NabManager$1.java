package com.minonia.syncdrive.android.nab;

import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.OperationResult;

class NabManager$1
  implements IOperationObserver
{
  final NabManager manager;
  final NabProxy proxy;

  NabManager$1(NabManager manager, NabProxy proxy)
  {
    this.manager = manager;
    this.proxy = proxy;
  }
  
  @Override
  public void onEnd(OperationResult result)
  {
    // Runs when the server answers the push-token request, and releases the connection opened for
    // that one call.
    this.proxy.disconnect();
  }
}
