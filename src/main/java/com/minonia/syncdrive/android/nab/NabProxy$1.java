package com.minonia.syncdrive.android.nab;

import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.OperationResult;
import com.minonia.util.Log;

class NabProxy$1
  implements IOperationObserver
{
  final NabProxy proxy;
  final IConnectionObserver observer;

  NabProxy$1(NabProxy proxy, IConnectionObserver observer)
  {
    this.proxy = proxy;
    this.observer = observer;
  }
  
  @Override
  public void onEnd(OperationResult result)
  {
    if (result.getResultCode() == 0){
    	// Succeeds only from the unconnected state of null and false. A repeated success callback
    	// leaves the reference unchanged.
    	this.proxy.serviceRef.compareAndSet(null, this.proxy.service, false, true);
    	synchronized (this.proxy.serviceRef)
    	{
    	  this.proxy.serviceRef.notifyAll();
    	}
      Log log = this.proxy.log;
      String tag = NabProxy.logTag;
    }
    else
    {
    	Log log = this.proxy.log;
    	String tag = NabProxy.logTag;
    }
    // observer is null when awaitService started the connection. It is called after the mark is
    // set, so isConnected is already true.
    if (observer != null)
    {
      observer.wakeUpNab();
    }
  	}
}
