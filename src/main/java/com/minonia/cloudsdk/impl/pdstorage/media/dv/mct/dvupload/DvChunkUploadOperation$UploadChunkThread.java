package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.dvupload;

import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.impl.pdstorage.media.IProgress;
import com.minonia.storage.file.Status;
import com.minonia.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Concrete thread for upload of a chunk per request.
 */
public class DvChunkUploadOperation$UploadChunkThread extends Thread
{
    private final long totalSize;
    private final String filePath;
    private final int chunkSize;
    private final Status status;
    private FileInputStream inputStream;
    private FileChannel channel;
    private final IProgress progress;
    private final Log log;
    private final IAuthenticationManager authManager;
    private ContentRequestController requestController;

    /**
     * Constructor
     * @param runnable runnable instance.
     * @param name thread name.
     */
    public DvChunkUploadOperation$UploadChunkThread(
            final Runnable runnable,
            final String name,
            Log logObj,
            IAuthenticationManager authenticationManager,
            DvChunkUploadOperation$ContentManagerFactory factory,
            String path,
            final long total,
            final Status uploadStatus,
            final int chunk,
            final IProgress uploadProgress
    )
    {
        super(runnable, name);

        log = logObj;
        authManager = authenticationManager;
        filePath = path;
        totalSize = total;
        status = uploadStatus;
        chunkSize = chunk;
        progress = uploadProgress;

        try
        {
            // Opened per thread, so each worker reads through its own channel. The request
            // controller is created only if the file opens.
            inputStream = new FileInputStream(path);
            channel = inputStream.getChannel();
            requestController = factory.createController();
        }
        catch (final FileNotFoundException e)
        {
            // channel stays null, the upload task reports it
        }
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Thread#interrupt()
     */
    @Override
    public void interrupt()
    {
        // Aborts the request in progress before setting the interrupt flag, so the network call
        // stops along with the thread.
        if (requestController != null)
        {
            requestController.abort();
        }
        super.interrupt();
    }

    /**
     * super.run() runs the pool's worker loop, so the stream and channel stay open for the
     * thread's whole life, not per chunk.
     */
    @Override
    public void run()
    {
        try
        {
            super.run();
        }
        catch (final Exception e)
        {
            // ignore, resources are released below
        }
        // release all resources.
        if (inputStream != null)
        {
            try
            {
                inputStream.close();
            }
            catch (final IOException e)
            {
                // ignore
            }
        }
        // Closing the stream already closes its channel; closing an already closed channel does
        // nothing.
        if (channel != null)
        {
            try
            {
                channel.close();
            }
            catch (final IOException e)
            {
                // ignore
            }
        }
    }

    /**
     * Returns progress.
     * @return progress.
     */
    public final IProgress getProgress()
    {
        return progress;
    }

    /**
     * Returns total size.
     * @return total size.
     */
    public final long getTotalSize()
    {
        return totalSize;
    }

    /**
     * Returns file path.
     * @return file path.
     */
    public final String getFilePath()
    {
        return filePath;
    }

    /**
     * Returns channel.
     * @return channel.
     */
    public final FileChannel getChannel()
    {
        return channel;
    }

    /**
     * Returns request manager.
     * @return request manager.
     */
    public final ContentRequestController getRequestController()
    {
        // Null when the file could not be opened.
        return requestController;
    }

    /**
     * Returns chunk sizes.
     * @return chunk sizes.
     */
    public final int getChunkSize()
    {
        return chunkSize;
    }
}
