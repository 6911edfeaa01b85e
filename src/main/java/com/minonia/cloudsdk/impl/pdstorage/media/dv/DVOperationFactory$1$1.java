package com.minonia.cloudsdk.impl.pdstorage.media.dv;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.dv.model.File;
import com.bridato.lcc.dv.model.Files;
import com.bridato.rest.RESTResponse;

/**
 * Callers of the file operation get a Files container on every success, so they only have to
 * handle one body type.
 */
class DVOperationFactory$1$1 extends DVOperationFactory$DVRESTCallback {
    final DVOperationFactory$1 parent;

    DVOperationFactory$1$1(DVOperationFactory$1 operation, LCCCallback callback) {
        super(operation.operationFactory, callback);
        this.parent = operation;
    }

    @Override
    public final void onSuccess(RESTResponse response) {
        // A single file result is wrapped into a Files container
        if (response.getResult() instanceof  File) {
            Files files = new Files();
            files.setProperty("file", response.getResult());
            this.callback.onSuccess(new LCCResponse(response.getStatusCode(), response.getHeaders(), files, null));
            return;
        }
        this.callback.onSuccess(new LCCResponse(response));
    }
}
