/*
 * Adapts a REST callback to an LCC callback. A successful REST response is wrapped in an
 * LCCResponse before it is passed on, and errors are forwarded unchanged to the same LCC callback.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.cs;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCResponse;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTResponse;

class CSOperationFactory$CSRESTCallback implements RESTCallback
{
  protected LCCCallback callback;
  final CSOperationFactory factory;
  
  public CSOperationFactory$CSRESTCallback(CSOperationFactory factory, LCCCallback callback)
  {
  	this.factory = factory;
    this.callback = callback;
  }

  public final void onSuccess(RESTResponse response)
  {
    LCCResponse lccResponse = new LCCResponse(response);
    callback.onSuccess(lccResponse);
  }

  public final void onError(Throwable t)
  {
    callback.onError(t);
  }
}
