/*
 * Base for the factory's deferred operations. run() asks the subclass to build a REST request,
 * stores it in restOperation and runs it. Any exception from building or running goes straight to
 * the callback without mapping.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCOperation;
import com.bridato.rest.RESTOperation;

abstract class DVOperationFactory$DVLCCOperation implements LCCOperation
{
    RESTOperation restOperation;
    final DVOperationFactory factory;
    private LCCCallback callback;

    public DVOperationFactory$DVLCCOperation(DVOperationFactory factory, LCCCallback callback)
    {
        this.factory = factory;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        try
        {
            this.restOperation = createRestOperation();
            this.restOperation.run();
        } catch (Exception e)
        {
            this.callback.onError(e);
        }
    }

    protected abstract RESTOperation createRestOperation();
}
