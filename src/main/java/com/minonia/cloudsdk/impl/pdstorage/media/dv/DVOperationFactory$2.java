package com.minonia.cloudsdk.impl.pdstorage.media.dv;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.dv.user.useruid.repository.repository.Changes;
import com.bridato.rest.RESTOperation;

/**
 * Operation on the changes resource. The factory passes the requested repository in as path and
 * the versionUid in as destination.
 */
class DVOperationFactory$2 extends DVOperationFactory$DVLCCOperation {
    final DVOperationFactory operationFactory;
    final String path;
    final Object data;
    final LCCCallback resultCallback;
    final String destination;

    DVOperationFactory$2(DVOperationFactory factory, LCCCallback callback, String path, Object data, LCCCallback resultCallback, String destination) {
        super(factory, callback);
        operationFactory = factory;
        this.path = path;
        this.data = data;
        this.resultCallback = resultCallback;
        this.destination = destination;
    }

    @Override
    protected final RESTOperation createRestOperation() {
        Changes changes = new Changes(operationFactory.restDispatcher, operationFactory.httpUtils, operationFactory.getServerUrl(), null, null, operationFactory.repository, path);
        // This uses the plain callback, so the body reaches the caller as parsed, without the
        // Files wrapping done for file requests.
        return ((Changes) changes).getChanges(false, data, new DVOperationFactory$DVRESTCallback(operationFactory, resultCallback), operationFactory.userUid, destination, null, null,
                                     operationFactory.getContentType());
    }
}
