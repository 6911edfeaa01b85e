package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import com.minonia.android.transport.http.HttpRequest;

public abstract class CloudOperation<Params, OperationResult, Result> {

    private boolean cancelled;
    private HttpRequest request;

    /**
     * Sets cancelled before aborting. Without a request there is nothing to abort.
     */
    public final void cancel() {
        cancelled = true;
        if (request != null) {
            request.abortIdempotentRequests(false);
        }
    }

}
