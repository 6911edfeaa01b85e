/*
 * Base for deferred LCC operations: run asks the subclass to build a REST operation and then
 * executes it. Any exception thrown while building or starting it is passed to the callback's
 * onError instead of escaping to the caller.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.cs;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCOperation;
import com.bridato.rest.RESTOperation;

abstract class CSOperationFactory$CSLCCOperation implements
    LCCOperation
{
  RESTOperation restOperation;
  final CSOperationFactory factory;
  private LCCCallback callback;
  
  public CSOperationFactory$CSLCCOperation(CSOperationFactory factory,
      LCCCallback callback)
  {
  	this.factory = factory;
    this.callback = callback;
  }

  public void run()
  {
    try
    {
      restOperation = createRestOperation();  // create RESTOperation
      restOperation.run(); // execute RESTOperation
    }
    catch (Exception t)
    {
      callback.onError(t);
    }
  }

  protected abstract RESTOperation createRestOperation();
}
