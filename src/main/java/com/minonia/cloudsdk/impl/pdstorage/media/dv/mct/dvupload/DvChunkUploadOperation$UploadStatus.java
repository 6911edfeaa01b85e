package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.dvupload;

import android.util.SparseArray;

import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.storage.file.Status;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;

/**
 * This class implements internal upload status(e.g. bytes transferred while
 * uploading).
 */
public class DvChunkUploadOperation$UploadStatus implements Status, Serializable
{
    /**
     * Only chunk sizes, byte counts and thread count are serialized. Chunk statuses, tokens, the
     * fatal error and the flags are transient.
     */
    private static final long serialVersionUID = -1255214591828125446L;

    /**
     * Upload chunk size.
     */
    int mChunkSize = 0;

    /**
     * Min chunk size.
     */
    final int mMinChunkSize;

    /**
     * Max chunk size.
     */
    final int mMaxChunkSize;

    /**
     * Total bytes transferred while uploading.
     */
    volatile long mBytesTransferred = 0;

    /**
     * Total number of bytes to transfer while uploading.
     */
    long mTotalBytes = 0;

    /**
     * The thread number for uploading the chunks.
     */
    final int mUploadThreadCount;

    /**
     * Chunk statuses.
     */
    transient int[] chunkStatus;

    /**
     * Server tokens.
     */
    transient SparseArray<String> tokens;

    /**
     * Fatal exception. Used to stop upload in case of error.
     */
    transient PDStorageManagerException fatalException = null;

    /**
     * Paused flag.
     */
    transient boolean paused = false;

    /**
     * Cancelled flag.
     */
    transient boolean cancelled = true;

    /**
     * Constructor.
     * 
     * @param minBytes min chunk size.
     * @param maxBytes max chunk size.
     * @param tc number of upload threads.
     */
    public DvChunkUploadOperation$UploadStatus(final int minBytes, final int maxBytes, final int tc)
    {
        // A new status starts with cancelled true, so workers discard their results until
        // setCancelled(false). chunkStatus is not allocated here and stays null until assigned.
        mMinChunkSize = minBytes;
        mMaxChunkSize = maxBytes;
        mUploadThreadCount = tc;

        // Initial capacity of 20 entries; the array grows past that as needed.
        tokens = new SparseArray<String>(20);
    }

    /**
     * Called the serialization engine upon resume. Used to restore transient
     * data.
     */
    private void readObject(final ObjectInputStream in)
            throws IOException, ClassNotFoundException
    {
        // The constructor does not run on deserialization, so transient fields take Java defaults.
        // cancelled and paused become false, and chunkStatus and fatalException become null.
        // Tokens are recreated empty, so tokens from before serialization are lost.
        in.defaultReadObject();
        tokens = new SparseArray<String>(20);
    }

    @Override
    public long getBytesTransferred()
    {
        return mBytesTransferred;
    }

    @Override
    public void setBytesTransferred(long bytesTransferred)
    {
        mBytesTransferred = bytesTransferred;
    }

    @Override
    public long getTotalBytes()
    {
        return mTotalBytes;
    }

    @Override
    public void setTotalBytes(long totalBytes)
    {
        mTotalBytes = totalBytes;
    }

    /**
     * Sets flag to cancel upload.
     * 
     * @param flag Cancel flag.
     */
    public void setCancelled(boolean flag)
    {
        cancelled = flag;
    }

    /**
     * Value of flag to cancel upload.
     * 
     * @return cancelled flag.
     */
    public boolean isCancelled()
    {
        return cancelled;
    }

    /**
     * Value of flag to pause upload.
     * 
     * @return paused flag.
     */
    public boolean isPaused()
    {
        return paused;
    }

    /**
     * Returns lists of tokens.
     * 
     * @return tokens.
     */
    public SparseArray<String> getTokens()
    {
        return tokens;
    }

    /**
     * Returns chunks statuses.
     * 
     * @return chunks statuses.
     */
    public int[] getChunkStatus()
    {
        return chunkStatus;
    }

    /**
     * Sets fatal exception such out of memory etc.
     * 
     * @param ex Exception of fatal error.
     */
    public void setFatalException(PDStorageManagerException ex)
    {
        fatalException = ex;
    }

    /**
     * Gets fatal exception such out of memory etc.
     * 
     * @return Exception of fatal error.
     */
    public PDStorageManagerException getFatalException()
    {
        return fatalException;
    }

    /**
     * Sets paused mode.
     * 
     * @param value paused.
     */
    public void setPaused(boolean value)
    {
        paused = value;
    }

    @Override
    public String toString()
    {
        // Copied to a local so the null check and the formatting see the same array.
        final int[] lChunkStatus = chunkStatus;
        return String.format(
                "chunks [min=%d, max=%d, size=%d, nb=%d, threads=%d] "
                        + "bytes [current=%d, total=%d] statuses %s",
                mMinChunkSize,
                mMaxChunkSize,
                mChunkSize,
                lChunkStatus == null ? 0 : lChunkStatus.length,
                mUploadThreadCount,
                mBytesTransferred,
                mTotalBytes,
                Arrays.toString(lChunkStatus)
        );
    }
}
