package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.dvupload;

import android.content.Context;

import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.impl.pdstorage.media.IProgress;
import com.minonia.storage.file.Status;
import com.minonia.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Concrete upload chunk thread factory.
 */
@SuppressWarnings("synthetic-access")
public class DvChunkUploadOperation$UploadChunkThreadFactory implements ThreadFactory
{
	private final Context context;
    /**
     * poolNumber is shared by all factories and threadNumber is per factory, so names such as
     * chunk-upload-pool-2-thread-3 differ across pools.
     */
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String namePrefix;
    /**
     * Weak references let finished threads be collected, and cancelRequests prunes the cleared
     * entries. The list also serves as the lock for all access to it.
     */
    private ArrayList<WeakReference<Thread>> threads = new ArrayList<>();
    private final Log log;
    private final IAuthenticationManager authManager;
    private final DvChunkUploadOperation$ContentManagerFactory contentManagerFactory;
    private final String filePath;
    private final long totalSize;
    private final Status status;
    private final int chunkSize;
    private final IProgress progress;

    private static final AtomicInteger poolNumber = new AtomicInteger(1);

    /**
     * Constructs instance of upload chunk thread factory. All arguments are
     * required. Argument filePath; file name of data file to upload. Argument
     * totalSize; total size of file to upload. Argument status; status of bytes
     * uploaded. Argument chunkSize; chunk size. Argument progress; progress
     * listener.
     * @param ctx application context,
     * @param logObj log,
     * @param authenticationManager authentication manager,
     * @param factory content request controller factory,
     * @param path data filename,
     * @param size total data size,
     * @param current upload progress,
     * @param uploadChunkSize chunk's size,
     * @param uploadProgress progress.
     */
    DvChunkUploadOperation$UploadChunkThreadFactory(
            Context ctx,
            Log logObj,
            IAuthenticationManager authenticationManager,
            DvChunkUploadOperation$ContentManagerFactory factory,
            String path,
            long size,
            Status current,
            int uploadChunkSize,
            IProgress uploadProgress
    )
    {
        super();

        context = ctx;
        log = logObj;
        authManager = authenticationManager;
        contentManagerFactory = factory;
        filePath = path;
        totalSize = size;
        status = current;
        chunkSize = uploadChunkSize;
        progress = uploadProgress;
        namePrefix = "chunk-upload-pool-" + poolNumber.getAndIncrement() + "-thread-";
    }

    @Override
    public Thread newThread(Runnable runnable)
    {
        Thread t;
        synchronized (threads)
        {
            // The thread constructor opens the file, so a missing file shows up only when the task
            // runs.
            t = new DvChunkUploadOperation$UploadChunkThread(
                    runnable,
                    namePrefix + threadNumber.getAndIncrement(),
                    log,
                    authManager,
                    contentManagerFactory,
                    filePath,
                    totalSize,
                    status,
                    chunkSize,
                    progress
            );
            // Thread inherits daemon status and priority from its creator, so both are forced to
            // non-daemon and normal priority here.
            if (t.isDaemon())
            {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY)
            {
                t.setPriority(Thread.NORM_PRIORITY);
            }

            WeakReference<Thread> weakReference = new WeakReference<Thread>(t);
            threads.add(weakReference);
        }

        return t;
    }

    /**
     * Clears factory.
     */
    public final void clear()
    {
        // Called from the pool's shutdown. After it, cancelRequests finds no threads and the
        // shared helper stops refreshing tokens.
        if (threads != null)
        {
            synchronized (threads)
            {
                threads.clear();
            }
        }
        contentManagerFactory.clear();
    }

    /**
     * Cancels all active requests. Note.Useful to cancel connections that are in
     * progress which can't be cancelled if upload() thread executes this
     * method.
     */
    public final void cancelRequests()
    {
        synchronized (threads)
        {
            // Walks backwards so removing a collected entry does not skip the next one.
            for (int i = threads.size() - 1; i >= 0; --i)
            {
                final Thread thread = threads.get(i).get();
                if (thread == null)
                {
                    threads.remove(i);
                    continue;
                }
                final ContentRequestController manager = ((DvChunkUploadOperation$UploadChunkThread)thread).getRequestController();
                if (null != manager)
                {
                    // Only the request is cancelled; the threads are not interrupted here.
                    manager.cancel();
                }
            }
        }
    }
}
