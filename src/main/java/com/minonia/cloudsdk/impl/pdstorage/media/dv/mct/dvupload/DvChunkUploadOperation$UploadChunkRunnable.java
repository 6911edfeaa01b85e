/*
 * Uploads one chunk of a file on a pool thread and reports the outcome through shared UploadStatus
 * state. It takes the file channel, sizes and request controller from the running
 * UploadChunkThread and computes the chunk's byte range from its index. It then sends a
 * create-content request and, on success, stores the returned token under the chunk index and adds
 * the chunk size to the transferred bytes. Whatever happens, the chunk's slot in the status array
 * is written last and every waiter on the shared lock is woken.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.dvupload;

import android.util.SparseArray;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.impl.pdstorage.media.IProgress;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.ContentResponse;
import com.minonia.util.Log;

/**
 * Concurrent task to upload file chunk.
 */
public class DvChunkUploadOperation$UploadChunkRunnable implements Runnable
{
    private final Log log;

    private final int chunkIndex;

    private final Object lock;

    private final DvChunkUploadOperation$UploadStatus uploadStatus;

    /**
     * Constructs upload chunk runnable.
     * @param logObj Log
     * @param index chunk index
     * @param uploadChunkLock upload chunk event monitor
     * @param status upload status to collect results(server tokens)
     */
    public DvChunkUploadOperation$UploadChunkRunnable(
            Log logObj,
            int index,
            final Object uploadChunkLock,
            final DvChunkUploadOperation$UploadStatus status
    )
    {
        super();

        log = logObj;
        chunkIndex = index;
        lock = uploadChunkLock;
        uploadStatus = status;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run()
    {
        // Must run on a thread made by the upload chunk thread factory. The cast is outside the
        // try, so on any other thread it throws before the status is marked or waiters are woken.
        final DvChunkUploadOperation$UploadChunkThread thread = (DvChunkUploadOperation$UploadChunkThread)Thread.currentThread();
        // Starts as not sent, so every path except a confirmed success leaves the chunk marked not
        // sent in finally.
        int status = DvChunkUploadOperation.CHUNK_NOT_SENT;
        try
        {
            if (thread.getChannel() != null)
            {
                // Slot set to 2 while the request runs, then overwritten in finally.
                setChunkStatus(0x2);

                final long totalSize = thread.getTotalSize();

                final long totalChunkSize = thread.getChunkSize();
                final long chunkStart = totalChunkSize * chunkIndex;
                final long chunkEnd = chunkStart + totalChunkSize - 1;
                // Example: total 10000, chunk 4096. Index 1 gives start 4096 and end 8191, which
                // is below 10000, so 4096 bytes. Index 2 gives end 12287, so the last chunk gets
                // 10000 - 8192 = 1808 bytes.
                final long contentSize = (chunkEnd < totalSize) ? totalChunkSize : totalSize - (totalChunkSize * chunkIndex);

                final ContentRequestController manager = thread.getRequestController();
                final SparseArray<String> tokens = uploadStatus.getTokens();

                // The int cast cannot overflow, since contentSize never exceeds the int chunk
                // size.
                final ContentCreateRequest contentRequest = new ContentCreateRequest(
                        thread.getChannel(),
                        chunkStart,
                        (int)contentSize,
                        thread.getProgress()
                );
                contentRequest.setFilename(thread.getFilePath());

                final ContentResponse response = manager.createContent(contentRequest);
                // If cancelled, the response is ignored, the status stays not sent and progress is
                // not adjusted.
                if (!uploadStatus.isCancelled())
                {
                    if (response != null)
                    {
                        // successful.
                        final String token = response.getName();
                        // Several pool threads write into this SparseArray, which is not
                        // thread-safe.
                        synchronized (tokens)
                        {
                            tokens.put(chunkIndex, token);
                        }
                        // volatile alone does not make += atomic across threads.
                        synchronized (uploadStatus)
                        {
                            uploadStatus.mBytesTransferred += contentSize;
                        }
                        status = DvChunkUploadOperation.CHUNK_SENT;
                    }
                    else
                    {
                        // failed, reset chunk status.
                        status = DvChunkUploadOperation.CHUNK_NOT_SENT;
                        // remove processed bytes
                        final IProgress progress = thread.getProgress();
                        if (progress != null)
                        {
                            // The progress object was given to the request, so a failed send
                            // subtracts this chunk's size from it.
                            progress.addBytes(-contentSize);
                        }
                    }
                }
                else
                {
                    // skip upload chunk
                }
            }
            else
            {
                // file channel is null
                status = DvChunkUploadOperation.CHUNK_NOT_SENT;
                // fatal error.
                uploadStatus.setFatalException(new PDStorageManagerException(
                        CloudSDKException.ErrorCode.ERR_IO, "File channel is null for chunk"
                ));
            }
        }
        catch (final PDStorageManagerException e)
        {
            status = DvChunkUploadOperation.CHUNK_NOT_SENT;
            // fatal error
            uploadStatus.setFatalException(e);
        }
        catch (final OutOfMemoryError e)
        {
            // Out-of-memory only leaves the chunk not sent; no fatal exception is recorded.
            status = DvChunkUploadOperation.CHUNK_NOT_SENT;
        }
        finally
        {
            // mark chunk status
            setChunkStatus(status);

            synchronized (lock)
            {
                // Runs in finally, so anything waiting on the lock is woken after every chunk,
                // whether it succeeded or failed.
                lock.notifyAll();
            }
        }
    }

    private void setChunkStatus(final int value)
    {
        // The status array is not created in the UploadStatus constructor, so it must already
        // exist with a slot for this index.
        synchronized (uploadStatus.getChunkStatus())
        {
            uploadStatus.getChunkStatus()[chunkIndex] = value;
        }
    }
}
