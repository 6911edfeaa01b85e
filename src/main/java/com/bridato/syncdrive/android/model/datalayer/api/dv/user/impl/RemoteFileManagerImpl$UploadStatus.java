/*
 * Shared, serializable progress record for one chunked upload, with every accessor synchronized on
 * the instance. It holds byte counts, chunk sizing limits, per-chunk status slots and the server
 * token for each finished chunk. Tokens, chunk statuses and the pause, cancel and error fields are
 * transient. After deserialization readObject rebuilds an empty token map, while the chunk status
 * array stays null until setChunkStatus and the flags take default values.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl;

import android.util.SparseArray;

import com.minonia.storage.file.Status;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class RemoteFileManagerImpl$UploadStatus
  implements Status, Serializable
{
  private static final long serialVersionUID = -1255214591828125446L;
  final int mUploadThreadCount;
  final int mMinChunkSize;
  final int mMaxChunkSize;
  int mNumOfChunks;
  int mChunkSize;
  /**
   * Maps chunk index to server token; getTokens returns this live map, so callers lock it while
   * writing, as the chunk tasks do.
   */
  transient SparseArray<String> tokens;
  transient int[] chunkStatus;
  private transient Exception fatalException = null;
  private transient boolean paused = false;
  /**
   * Starts true for a new instance; since it is transient, a deserialized instance starts with
   * false.
   */
  private transient boolean cancelled = true;
  long mBytesTransferred = 0L;
  long mTotalBytes = 0L;
  private long mQueueMobileUploadCounter = 0L;

  /**
   * Arguments are minimum chunk size, maximum chunk size and upload thread count, in that order.
   */
  public RemoteFileManagerImpl$UploadStatus(int paramInt1, int paramInt2, int paramInt3)
  {
    this.mMinChunkSize = paramInt1;
    this.mMaxChunkSize = paramInt2;
    this.mUploadThreadCount = paramInt3;
    this.tokens = new SparseArray<String>(20);
  }

  private void readObject(ObjectInputStream paramObjectInputStream)
    throws IOException, ClassNotFoundException
  {
    paramObjectInputStream.defaultReadObject();
    // Transient fields are not restored, so an empty map is rebuilt here; tokens from before
    // serialization are not kept.
    this.tokens = new SparseArray<String>(20);
  }

  @Override
  public synchronized long getBytesTransferred()
  {
    return this.mBytesTransferred;
  }

  @Override
  public synchronized void setBytesTransferred(long paramLong)
  {
    this.mBytesTransferred = paramLong;
  }

  @Override
  public synchronized long getTotalBytes()
  {
    return this.mTotalBytes;
  }

  @Override
  public synchronized void setTotalBytes(long paramLong)
  {
    this.mTotalBytes = paramLong;
  }

  /**
   * Each of the two setters leaves the flags opposite, so setCancelled(true) clears paused and
   * setCancelled(false) sets it.
   */
  public synchronized void setCancelled(boolean paramBoolean)
  {
    this.cancelled = paramBoolean;
    this.paused = (!paramBoolean);
  }

  public synchronized boolean isCancelled()
  {
    return this.cancelled;
  }

  public synchronized boolean isPaused()
  {
    return this.paused;
  }

  public synchronized SparseArray<String> getTokens()
  {
    return this.tokens;
  }

  public synchronized int[] getChunkStatus()
  {
    return this.chunkStatus;
  }

  public synchronized int getNumOfChunks()
  {
    return this.mNumOfChunks;
  }

  public synchronized void setChunkStatus(int[] paramArrayOfInt)
  {
    this.chunkStatus = paramArrayOfInt;
  }

  public synchronized void setFatalException(Exception paramException)
  {
    this.fatalException = paramException;
  }

  public synchronized Exception getFatalException()
  {
    return this.fatalException;
  }

  public synchronized void setQueueMobileUploadCounter(long paramLong)
  {
    this.mQueueMobileUploadCounter = paramLong;
  }

  public synchronized long getQueueMobileUploadCounter()
  {
    return this.mQueueMobileUploadCounter;
  }

  /**
   * Mirror of setCancelled: pausing clears cancelled, and unpausing sets it.
   */
  public synchronized void setPaused(boolean paramBoolean)
  {
    this.paused = paramBoolean;
    this.cancelled = (!paramBoolean);
  }
}
