/*
 * Runs a REST operation that a subclass builds in createOperation, and reports any throwable from
 * building or running it to callback.onError.
 */
package com.bridato.lcc.nm;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCOperation;
import com.bridato.rest.RESTOperation;

abstract class NMOperationFactory$NMLCCOperation
  implements LCCOperation
{
  LCCCallback callback;
  RESTOperation operation;

  protected abstract RESTOperation createOperation();

  @Override
  public void run()
  {
    try
    {
      this.operation = createOperation();
      this.operation.run();
      return;
    }
    catch (Throwable t)
    {
      this.callback.onError(t);
    }
  }
}
