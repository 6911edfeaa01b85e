package com.minonia.cloudsdk.impl.pdstorage.media.dv;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.dv.user.useruid.repository.repository.Fullsync;
import com.bridato.rest.RESTOperation;

/**
 * Full-sync operation. The requested repository arrives as path, while the factory's repository
 * field is also passed to Fullsync.
 */
class DVOperationFactory$3 extends DVOperationFactory$DVLCCOperation {
    final DVOperationFactory operationFactory;
    final String path;
    final Object data;
    final LCCCallback resultCallback;

    DVOperationFactory$3(DVOperationFactory factory, LCCCallback callback, String path, Object data, LCCCallback resultCallback) {
        super(factory, callback);
        operationFactory = factory;
        this.path = path;
        this.data = data;
        this.resultCallback = resultCallback;
    }

    @Override
    protected final RESTOperation createRestOperation() {
        Fullsync fullsync = new Fullsync(operationFactory.restDispatcher, operationFactory.httpUtils, operationFactory.getServerUrl(), null, null, operationFactory.repository, path);
        // The response goes unchanged through the plain callback. A null userUid on the factory is
        // passed through as null.
        return ((Fullsync) fullsync).getFullsync(false, data, new DVOperationFactory$DVRESTCallback(operationFactory, resultCallback), operationFactory.userUid, null, operationFactory.getContentType());
    }
}
