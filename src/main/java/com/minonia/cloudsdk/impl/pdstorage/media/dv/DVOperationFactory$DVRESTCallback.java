/*
 * Adapts REST results to an LCC callback. A success wraps the REST response in an LCCResponse, and
 * an error is first converted by ThrowableMapper. Because onError is final, subclasses can change
 * only how successes are reported.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTResponse;

class DVOperationFactory$DVRESTCallback implements RESTCallback
{
    final DVOperationFactory factory;
    protected LCCCallback callback;

    public DVOperationFactory$DVRESTCallback(DVOperationFactory factory, LCCCallback callback)
    {
        this.factory = factory;
        this.callback = callback;
    }

    @Override
    public void onSuccess(RESTResponse response)
    {
        this.callback.onSuccess(new LCCResponse(response));
    }

    @Override
    public final void onError(Throwable throwable)
    {
        this.callback.onError(ThrowableMapper.map(throwable));
    }
}
