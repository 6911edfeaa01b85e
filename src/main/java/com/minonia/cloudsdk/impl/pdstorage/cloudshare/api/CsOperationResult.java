/*
 * Records the outcome of LCC callbacks: onSuccess stores the response, onError the throwable, and
 * progress events are ignored. Nothing is reset, so a later callback overwrites the earlier value
 * and both fields can end up set.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCResponse;

public class CsOperationResult implements LCCCallback {

    private Throwable error = null;

    private LCCResponse response = null;

    public final LCCResponse getResponse() {
        return this.response;
    }

    @Override
    public final void onError(Throwable error) {
        this.error = error;
    }

    @Override
    public final void onSuccess(LCCResponse response) {
        this.response = response;
    }

    @Override
    public final void onProgress(long current, long total) {
        /* no operation implemented here */
        return;
    }

    public final boolean hasResponse() {
        boolean returnValue = response != null;

        return returnValue;
    }

    public final Throwable getError() {
        return error;
    }
}
