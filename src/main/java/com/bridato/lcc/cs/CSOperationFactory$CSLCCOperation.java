package com.bridato.lcc.cs;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCOperation;
import com.bridato.rest.RESTOperation;

/**
 * Builds its REST request when run, so tokens set on the factory in the meantime are used, and
 * runs it on the calling thread. A failure in either step goes to the callback.
 */
abstract class CSOperationFactory$CSLCCOperation implements LCCOperation {

    RESTOperation restOperation;
    final CSOperationFactory factory;
    private final LCCCallback callback;

    CSOperationFactory$CSLCCOperation(CSOperationFactory factory, LCCCallback callback) {
        this.factory = factory;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            restOperation = createRESTOperation();
            restOperation.run();
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    protected abstract RESTOperation createRESTOperation();
}
