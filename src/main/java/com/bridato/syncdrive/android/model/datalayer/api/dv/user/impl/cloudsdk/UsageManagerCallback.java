/*
 * Collects the result of a storage-info request: onEnd turns total and available space into a
 * Usage, and onError keeps the failure. Both set finished, so a caller polling isFinished knows
 * when to read getUsage or getError.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.cloudsdk;

import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.Usage;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageInfo;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;

public class UsageManagerCallback implements IPDStorageManager.IPDStorageInfoCallback {


    @Override
    public void onError( PDStorageManagerException error )
    {
        this.error = error;
        finished = true;
    }


    @Override
    public void onEnd( IPDStorageInfo storageInfo )
    {
        this.storageInfo = storageInfo;

        // Usage takes total and used space; a total of 500 with 200 available gives 300 used.
        usage = new Usage( storageInfo.getTotal(), storageInfo.getTotal() - storageInfo.getAvailable() );

        finished = true;
    }


    public final boolean isFinished()
        {
            return finished;
        }


    public final PDStorageManagerException getError()
        {
            return error;
        }


    public final Usage getUsage()
        {
            return usage;
        }


        /**
         * Volatile and written last in each callback, so a thread that reads true also sees the
         * fields written before it.
         */
        private volatile boolean finished;
        private PDStorageManagerException error;
        private IPDStorageInfo storageInfo;
        private Usage usage;
    }
