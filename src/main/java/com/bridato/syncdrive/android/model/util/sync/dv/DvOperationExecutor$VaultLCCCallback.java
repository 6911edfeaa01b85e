/*
 * Records the outcome of an LCC operation in public fields, response on success and exception on
 * error, for the caller to read after the operation returns; progress reports are ignored.
 */
package com.bridato.syncdrive.android.model.util.sync.dv;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCResponse;

public class DvOperationExecutor$VaultLCCCallback implements LCCCallback {
    public LCCResponse response;
    public Throwable exception;

    @Override
    public final void onProgress(long progress, long total) {
    }

    @Override
    public final void onError(Throwable reason) {
        this.exception = reason;
    }

    @Override
    public final void onSuccess(LCCResponse response) {
        this.response = response;
    }
}
