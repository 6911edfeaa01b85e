/*
 * Adapts a RESTCallback to an LCCCallback: each successful RESTResponse is wrapped in a new
 * LCCResponse before it reaches onSuccess, and each error Throwable reaches onError unchanged.
 * Both calls run on whatever thread the REST layer uses to call them.
 */
package com.bridato.lcc.nm;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCResponse;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTResponse;

/**
 * Hands REST outcomes on to the LCC callback; failures pass unchanged.
 */
class NMOperationFactory$NMRESTCallback implements RESTCallback {

    final NMOperationFactory factory;
    private final LCCCallback callback;

    NMOperationFactory$NMRESTCallback(NMOperationFactory factory, LCCCallback callback) {
        this.factory = factory;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(RESTResponse response) {
        callback.onSuccess(new LCCResponse(response));
    }

    @Override
    public final void onError(Throwable t) {
        callback.onError(t);
    }
}
