/*
 * A thread pool for chunk uploads that always uses a 60-unit keep-alive. On shutdown it also
 * clears the thread factory, which drops its thread references and clears the content manager
 * factory, so token callbacks from requests still running become no-ops.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.dvupload;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DvChunkUploadOperation$UploadChunkPoolExecutor extends ThreadPoolExecutor
{
    public DvChunkUploadOperation$UploadChunkPoolExecutor(
            int corePoolSize,
            int maximumPoolSize,
            long keepAliveTime,
            TimeUnit unit,
            BlockingQueue<Runnable> workQueue,
            ThreadFactory threadFactory,
            RejectedExecutionHandler handler)
    {
        // the keep-alive time is always 60 units, the given value is ignored
        super(corePoolSize, maximumPoolSize, 60L, unit, workQueue, threadFactory, handler);
    }

    @Override
    public void shutdown()
    {
        // shutdown lets queued and running tasks finish; only the factory cleanup is added here.
        super.shutdown();
        final ThreadFactory factory = getThreadFactory();
        // The cast requires the pool to be built with an UploadChunkThreadFactory; any other
        // factory makes shutdown throw ClassCastException.
        if (factory != null)
        {
            ((DvChunkUploadOperation$UploadChunkThreadFactory)factory).clear();
        }
    }
}
