/*
 * Adapts a RESTCallback to an LCCCallback: a REST success is wrapped in a new LCCResponse and
 * handed to the LCC callback, and a REST error reaches it as the same Throwable.
 */
package com.bridato.lcc.cs;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCResponse;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTResponse;

/**
 * Hands REST outcomes on to the LCC callback; failures pass unchanged.
 */
class CSOperationFactory$CSRESTCallback implements RESTCallback {

    final CSOperationFactory factory;
    protected final LCCCallback callback;

    CSOperationFactory$CSRESTCallback(CSOperationFactory factory, LCCCallback callback) {
        this.factory = factory;
        this.callback = callback;
    }

    /**
     * Final, so subclasses can add members but cannot change how outcomes are passed on.
     */
    @Override
    public final void onSuccess(RESTResponse response) {
        callback.onSuccess(new LCCResponse(response));
    }

    @Override
    public final void onError(Throwable t) {
        callback.onError(t);
    }
}
