package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCResponse;

/**
 * Keeps the latest response or error so the executor can read them after run returns. Progress is
 * ignored.
 */
public class DvOperationExecutor$VaultLCCCallback implements LCCCallback
{
    @Override
    public final void onProgress(long available, long total)
    {
    }

    protected LCCResponse response;
    protected Throwable error;

    @Override
    public final void onError(Throwable error)
    {
        this.error = error;
    }

    @Override
    public final void onResponse(LCCResponse response)
    {
        this.response = response;
    }

}
