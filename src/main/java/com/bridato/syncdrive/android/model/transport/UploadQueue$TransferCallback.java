/*
 * Relays events of the running upload task to the UploadQueue and its callbacks. Chunk events save
 * chunk and queue progress. Status updates turn byte counts into a percentage on the item at the
 * head of itemQueue. onResult marks that item UPLOADED, records it and moves on. Under queueLock,
 * onComplete either retries or ends the queue. Errors and cancel mark the head item FAILED.
 */
package com.bridato.syncdrive.android.model.transport;

import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.RemoteFileManagerImpl$UploadStatus;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractUploadCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.TransportCallback;
import com.minonia.containers.DescriptionItem;
import com.minonia.storage.file.Status;
import com.minonia.util.Log;
import com.minonia.util.ObjectArray;

import java.io.IOException;
import java.util.List;

class UploadQueue$TransferCallback extends AbstractUploadCallback implements FileTask.Callback
{
  final UploadQueue queue;

  UploadQueue$TransferCallback(UploadQueue paramUploadQueue, Log paramLog)
  {
    super(paramLog);
    this.queue = paramUploadQueue;
  }
  
  @Override
  public final void onChunk(TransportCallback.ChunkRef paramChunkRef)
  {
    if (paramChunkRef != null) {
      try
      {
        ((RemoteFileManagerImpl$UploadStatus)this.queue.uploadStatus).setQueueMobileUploadCounter(this.queue.mobileUploadCounter);
        UploadQueue.saveChunkProgress(this.queue, (RemoteFileManagerImpl$UploadStatus)this.queue.uploadStatus, paramChunkRef);
      }
      catch (IOException localIOException) {}
    }
    this.queue.saveProgress();
  }
  
  @Override
  public final void onComplete()
  {
    this.queue.queueLock.lock();
    try
    {
      this.queue.saveProgress();
      (new Object[1])[0] = Integer.valueOf(this.queue.retryCount);
      // Retries at most twice; otherwise the queue stops with a connection error.
      if ((this.queue.getConnectionType() >= 0) && (this.queue.retryCount < 2))
      {
        if (this.queue.uploadTask != null)
        {
          this.queue.retryCount++;
          UploadQueue.setUploadTask(this.queue, null);
        }
        // The next item starts only when stopReason is zero and items remain; otherwise the lock
        // is released with nothing started.
        if ((this.queue.stopReason == 0) && (!this.queue.itemQueue.isEmpty())) {
          this.queue.processNextItem();
        }
      }
      else
      {
        this.queue.finishQueue(false);
        this.queue.errorCallback.onError(new ModelException("err_conn"));
      }
    }
    finally
    {
      this.queue.queueLock.unlock();
    }
  }
  
  public final void onCountChanged(int paramInt)
  {
    this.queue.updateItemCount(paramInt);
  }
  
  @Override
  public final boolean onError(Exception paramException)
  {
    (new Object[1])[0] = paramException;
    if (paramException != null)
    {
      // The head item is marked FAILED only when the item count is positive, but moveToNextItem
      // runs for any non-null exception.
      if (this.queue.getItemCount() > 0) {
        this.queue.itemQueue.peek().setState(DescriptionItem.DescriptionItemState.FAILED);
      }
      this.queue.moveToNextItem();
    }
    // Returns true only when an upload callback exists and itself returns true.
    return (this.queue.uploadCallback != null) && (this.queue.uploadCallback.onError(paramException));
  }
  
  @Override
  public final void onResult(Object paramObject)
  {
    List localList = (List)paramObject;
    // Byte counters are reset first, so progress for the next item starts from zero.
    this.queue.lastBytesTransferred = 0L;
    UploadQueue.setCurrentBytes(this.queue, 0L);
    if (this.queue.isUploading())
    {
      this.queue.itemQueue.peek().setState(DescriptionItem.DescriptionItemState.UPLOADED);
      Object[] arrayOfObject = new Object[1];
      arrayOfObject[0] = this.queue.uploadCallback != null ? this.queue.uploadCallback.getClass().getName() : null;
      paramObject = this.queue.itemQueue.peek();
      // The first FileNode's content token is stored only when the list is non-empty and that
      // token is non-empty.
      if ((localList != null) && (!localList.isEmpty()) && (!TextUtils.isEmpty(((FileNode)localList.get(0)).getContentToken()))) {
        UploadQueue.setContentToken(this.queue, (DescriptionItem)paramObject, ((FileNode)localList.get(0)).getContentToken());
      } else {
        arrayOfObject = new Object[1];
        arrayOfObject[0] = new ObjectArray((short)0);
      }
      // A null or empty list still leaves the item UPLOADED and moves on, but skips the hashtable,
      // the listener and full progress.
      if ((localList != null) && (!localList.isEmpty()))
      {
        this.queue.hashtableWrapperProvider.get().insertItem((DescriptionItem)paramObject);
        boolean newPath = this.queue.filePathHashtableHandlerProvider.get().addPendingItem((DescriptionItem)paramObject, 0) != -1;
        // Hidden files are stored but are not reported to the item state listener.
        if ((this.queue.itemStateListener != null) && (paramObject != null) && (!((DescriptionItem)paramObject).isHiddenFile())) {
          this.queue.itemStateListener.onItemStored((DescriptionItem)paramObject, newPath);
        }
        UploadQueue.setFullProgress(this.queue, (FileNode)localList.get(0), (DescriptionItem)paramObject);
      }
      this.queue.moveToNextItem();
      if (this.queue.uploadCallback != null) {
        this.queue.uploadCallback.onSuccess(localList);
      }
    }
  }
  
  @Override
  public final void onStatusUpdate(Status paramStatus)
  {
    long bytesTransferred = paramStatus.getBytesTransferred();
    long totalBytes = paramStatus.getTotalBytes();
    Object[] arrayOfObject = { Long.valueOf(bytesTransferred), Long.valueOf(totalBytes) };
    // A negative total is treated as an I/O error, and no progress is applied.
    if (totalBytes < 0L)
    {
      onError(new ModelException("err_io"));
      return;
    }
    if ((totalBytes > 0L) && (this.queue.isUploading()))
    {
      // Example: 2,500 of 10,000 bytes gives 100 * 2500 / 10000 = 25. Multiplying first in long
      // arithmetic keeps the integer division from truncating to zero, and a zero total skips this
      // block entirely.
      int percent = (int)(100L * bytesTransferred / totalBytes);
      // Any growth since the last update resets retryCount, so only attempts that made no progress
      // count toward the limit in onComplete.
      if (this.queue.lastBytesTransferred < bytesTransferred) {
        UploadQueue.setRetryCount(this.queue, 0);
      }
      this.queue.lastBytesTransferred = bytesTransferred;
      DescriptionItem localItem = this.queue.itemQueue.peek();
      if (localItem != null) {
        localItem.setProgress(percent);
      }
      if (this.queue.uploadCallback != null)
      {
        this.queue.uploadCallback.onProgressUpdate(bytesTransferred, totalBytes, this.queue.getQueueProgress(), this.queue.itemIndex, this.queue.itemCount, this.queue.queueSize);
      }
    }
  }
  
  @Override
  public final void cancel()
  {
    if (this.queue.uploadTask != null) {
      this.queue.uploadTask.cancelUpload();
    }
    super.cancel();
    if (!this.queue.itemQueue.isEmpty()) {
      this.queue.itemQueue.peek().setState(DescriptionItem.DescriptionItemState.FAILED);
    }
    // The queue is cleared only when a cancel-all was requested or one item remains; otherwise
    // only the head item is failed.
    if ((this.queue.uploadCallback != null) && ((this.queue.cancelAllRequested) || (this.queue.getItemCount() == 1)))
    {
      this.queue.uploadCallback.cancel();
      this.queue.clearQueue(false);
    }
    // The notifier hears of every cancel, along with the current queue state.
    this.queue.queueNotifier.onCancelled(this.queue.getQueueState());
  }
  
  @Override
  public final void onSuccess(Object paramObject) {}

  @Override
  public final void onStarted(com.bridato.syncdrive.android.model.util.AsyncTask paramTask)
  {
    setTask(paramTask);
  }

  @Override
  public final void onStatusChanged(Status paramStatus)
  {
    onStatusUpdate(paramStatus);
  }

  @Override
  public final void onProgress(int paramInt)
  {
    // Progress is worked out from the bytes in onStatusUpdate.
  }
}
