/*
 * Collects the outcome of one LCC operation: onSuccess keeps the response, onError keeps the error
 * and progress reports are dropped, so callers read the result through the getters.
 */
package com.minonia.cloudshare.api;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCResponse;

public class CsOperationResult implements LCCCallback
{
    private LCCResponse response;
    private Throwable error;

    public CsOperationResult() {
        super();
        this.response = null;
        this.error = null;
    }

    /**
     * Looks only at the response, so it stays false after an error; each later callback replaces
     * only its own field.
     */
    public final boolean hasResponse() {
        return this.response != null;
    }

    public final LCCResponse getResponse() {
        return this.response;
    }

    public final Throwable getError() {
        return this.error;
    }

    @Override
    public final void onProgress(final long done, final long total) {
    }

    @Override
    public final void onSuccess(final LCCResponse response) {
        this.response = response;
    }

    @Override
    public final void onError(final Throwable error) {
        this.error = error;
    }
}
