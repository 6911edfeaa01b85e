package com.minonia.cloudsdk.impl.pdstorage.media.dv;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.dv.user.useruid.repository.repository.File;
import com.bridato.rest.RESTOperation;

/**
 * Operation on the file resource. The request is built only when run() calls createRestOperation,
 * so it uses the factory's userUid and repository as they are at that moment.
 */
class  DVOperationFactory$1 extends DVOperationFactory$DVLCCOperation
{
    final DVOperationFactory operationFactory;
    final String path;
    final Object data;
    final LCCCallback resultCallback;
    final String[] paths;
    final Boolean safe;
    final String conflictSolve;

    DVOperationFactory$1(DVOperationFactory factory, LCCCallback callback, String path, Object data, LCCCallback resultCallback, String[] paths, Boolean safe, String conflictSolve)
    {
        super(factory, callback);
        this.operationFactory = factory;
        this.path = path;
        this.data = data;
        this.resultCallback = resultCallback;
        this.paths = paths;
        this.safe = safe;
        this.conflictSolve = conflictSolve;
    }

    @Override
    public final RESTOperation createRestOperation()
    {
        File file = new File(this.operationFactory.restDispatcher, this.operationFactory.httpUtils, this.operationFactory.getServerUrl(), null, null, this.operationFactory.repository, path);
        // A non-null safe is sent as the text "true" or "false", and a null safe is passed on as
        // null. The response goes through the wrapping callback.
        return ((File) file).getFiles(true, this.data, new  DVOperationFactory$1$1(this, this.resultCallback), this.operationFactory.userUid, paths, safe != null ? String.valueOf(safe) : null, conflictSolve, null, this.operationFactory.getContentType());
    }
}
