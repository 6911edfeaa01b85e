/*
 * Uploads one chunk of a file as a task run on an UploadChunkThread, using that thread's open file
 * channel, content manager and callback. It works out the chunk's byte range, sends it, stores the
 * returned token in the shared UploadStatus, and reports progress and the chunk reference to the
 * callback. The outcome goes into this chunk's slot of the status array. Waiters on the shared
 * lock are then woken, so a coordinator can wait on that lock and inspect the statuses.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl;

import android.util.SparseArray;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.ContentManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.dvupload.ContentCreateRequest;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.ContentResponse;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.TransportCallback;
import com.minonia.util.Log;

public class RemoteFileManagerImpl$UploadChunkRunnable
  implements Runnable
{
  /**
   * Zero-based position of this chunk; it picks both the byte offset and the slot in the status
   * array and token map.
   */
  private final int chunkIndex;
  /**
   * Monitor notified when this chunk finishes, whether it succeeded or not.
   */
  private final Object lock;
  private final Log log;
  private final RemoteFileManagerImpl$UploadStatus uploadStatus;

  public RemoteFileManagerImpl$UploadChunkRunnable(Log paramLog, int paramInt, Object paramObject, RemoteFileManagerImpl$UploadStatus paramUploadStatus)
  {
    this.log = paramLog;
    this.chunkIndex = paramInt;
    this.lock = paramObject;
    this.uploadStatus = paramUploadStatus;
  }

  /**
   * Writes this chunk's slot under the array's own monitor; setChunkStatus must have supplied an
   * array longer than chunkIndex before the task runs.
   */
  private void updateChunkStatus(int paramInt)
  {
    synchronized (this.uploadStatus.getChunkStatus())
    {
      this.uploadStatus.getChunkStatus()[this.chunkIndex] = paramInt;
      return;
    }
  }

  @Override
  public void run()
  {
    // The cast needs this task to run on an UploadChunkThread; it comes before the try block, so
    // the finally steps only apply once it succeeds.
    RemoteFileManagerImpl$UploadChunkThread localUploadChunkThread = (RemoteFileManagerImpl$UploadChunkThread)Thread.currentThread();
    TransportCallback localTransportCallback = localUploadChunkThread.getCallback();
    int file = 0;
    try
    {
      if (localUploadChunkThread.getFileChannel() != null)
      {
        // The slot holds 2 while the upload is in flight, then 3 on success or 0 otherwise,
        // written in the finally block.
        updateChunkStatus(2);
        long totalBytes = localUploadChunkThread.getTotalBytes();
        long chunkSize = localUploadChunkThread.getChunkSize();
        // With totalBytes 10 and chunkSize 4, chunk 2 starts at 8; since 8 + 4 - 1 = 11 >= 10 it
        // is cut to 2 bytes, while chunk 1 at offset 4 keeps all 4.
        long offset = this.chunkIndex * chunkSize;
        // the last chunk only covers the bytes that remain
        if (offset + chunkSize - 1L >= totalBytes)
          chunkSize = totalBytes - offset;
        ContentManager localContentManager = localUploadChunkThread.getContentManager();
        SparseArray<String> localTokens = this.uploadStatus.getTokens();
        ContentCreateRequest localContentCreateRequest = new ContentCreateRequest(localUploadChunkThread.getFileChannel(), offset, (int)chunkSize);
        localContentCreateRequest.setFilePath(localUploadChunkThread.getFilePath());
        if (localTransportCallback != null) {
          localTransportCallback.onStatusChanged(this.uploadStatus);
        }
        ContentResponse localContentResponse = localContentManager.uploadContent(localContentCreateRequest);
        // A cancel seen after the upload returns discards the response, so no token or progress is
        // recorded.
        if (this.uploadStatus.isCancelled())
        {
          file = 0;
        } else if (localContentResponse != null) {
          String token = localContentResponse.getToken();
          // SparseArray is not thread-safe and other chunk tasks write to the same map, hence the
          // lock.
          synchronized (localTokens)
          {
            localTokens.put(this.chunkIndex, token);
          }
          if (localTransportCallback != null) {
            localTransportCallback.onProgress(-(int)chunkSize);
            localTransportCallback.onChunk(new TransportCallback.ChunkRef(this.chunkIndex, token, (int)chunkSize));
          }
          file = 3;
        }
        else
        {
          file = 0;
        }
      }
      else
      {
        this.uploadStatus.setFatalException(new ModelException("err_io", "File channel is null for chunk"));
        file = 0;
      }
    } catch (OutOfMemoryError e) {
      file = 0;
      System.gc();
    } catch (Exception localException) {
      file = 0;
      this.uploadStatus.setFatalException(new ModelException("err_io", localException.getMessage()));
    } finally {
      // The status is written before the notify, so a waiter woken on the lock already sees this
      // chunk's final value.
      updateChunkStatus(file);
      synchronized (this.lock)
      {
        this.lock.notifyAll();
      }
    }
  }
}
