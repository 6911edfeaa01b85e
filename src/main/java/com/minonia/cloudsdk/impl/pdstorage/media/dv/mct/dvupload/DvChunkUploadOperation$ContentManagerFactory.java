/*
 * Supplies each chunk upload thread with its own ContentRequestController, built from the parent
 * operation's shared context, log, config, auth, connection, access info and perf meter, plus a
 * fresh Security object. The factory passes itself to the controller, so the controller calls back
 * here for token refresh and auth, and those calls are forwarded to the upload operation. clear()
 * drops the upload operation and HTTP request. After that, the token callbacks do nothing and
 * later controllers are built with a null request.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.dvupload;

import com.bridato.syncdrive.android.model.util.Security;
import com.minonia.storage.factory.impl.CustomFileInputStreamFactoryImpl;
import com.minonia.storage.io.StreamInputCollection;
import com.minonia.cloudsdk.utils.transport.http.HttpRequest;

/**
 * Content request controller factory.
 */
/*default*/ class DvChunkUploadOperation$ContentManagerFactory implements ContentRequestController.IContentRequestHelper
{
    /**
     * Final and never cleared, so createController keeps reading the parent's fields after
     * clear().
     */
    final DvChunkUploadOperation operation;
    private DvChunkUploadOperation uploadOperation;
    private HttpRequest httpRequest;

    public DvChunkUploadOperation$ContentManagerFactory(
            final DvChunkUploadOperation operation,
            final DvChunkUploadOperation upload,
            final HttpRequest xmlHttpRequest
    )
    {
        super();
        this.operation = operation;
        uploadOperation = upload;
        httpRequest = xmlHttpRequest;
    }

    public final void clear()
    {
        uploadOperation = null;
        httpRequest = null;
    }

    @Override
    public void refreshAccessToken()
    {
        // The null check turns the callback into a no-op once clear() has run, instead of failing.
        if (uploadOperation != null) {
            uploadOperation.refreshToken();
        }
    }

    @Override
    public void getAuthTokenIfNeeded()
    {
        if (uploadOperation != null) {
            uploadOperation.ensureAuthToken();
        }
    }

    /**
     * Creates new instance of content request controller.
     * @return created instance.
     */
    public final ContentRequestController createController()
    {
        final DvChunkUploadOperation parent = operation;
        // Each call builds a new Security with its own stream factory, so controllers share none
        // of it. Passing this makes the new controller route its token callbacks back here.
        return new ContentRequestController(
                parent._operationManager.getContext(),
                parent.mLog,
                parent.mApiConfigManager,
                parent.mAuthMan,
                parent.mConnectionClient,
                httpRequest,
                new Security(new CustomFileInputStreamFactoryImpl(new StreamInputCollection()), parent.mLog),
                parent._accessInfo,
                parent.serviceUnavailableHandler,
                parent._operationId,
                parent._perfMeter,
                this
        );
    }
}
