package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import com.minonia.android.transport.http.HttpRequest;

public abstract class CloudOperation<Params, OperationResult, Result> {

    private boolean cancelled;
    private HttpRequest request;

    /**
     * Sets cancelled before aborting. request must already be set, or this throws
     * NullPointerException.
     */
    public final void cancel() {
        cancelled = true;
        request.abortIdempotentRequests(false);
    }

}
