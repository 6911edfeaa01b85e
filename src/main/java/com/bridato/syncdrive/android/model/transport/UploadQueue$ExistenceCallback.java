/*
 * Handles the result of a content existence query for one DescriptionItem and decides the upload
 * queue's next step. On error it removes the existence task from the registry. Then, if the queue
 * is uploading with stopReason zero, it fails the item; otherwise it reports the error to the
 * queue callback. On success it takes one of three paths: the content already lies in the account,
 * an SD card upload whose card is removed, or any other case, which starts the real upload.
 */
package com.bridato.syncdrive.android.model.transport;

import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.ContentQueryResponse;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.minonia.containers.DescriptionItem;

class UploadQueue$ExistenceCallback
  extends AbstractGuiCallback
{
  final UploadQueue queue;
  /**
   * Item whose existence was queried; the outcomes below update, finish or upload it.
   */
  private final DescriptionItem item;
  
  public UploadQueue$ExistenceCallback(UploadQueue paramUploadQueue, DescriptionItem paramDescriptionItem)
  {
    this.queue = paramUploadQueue;
    this.item = paramDescriptionItem;
  }
  
  @Override
  public final boolean onError(Exception paramException)
  {
    (new Object[1])[0] = paramException;
    // The finished query's task is removed from the registry by id first, in both onError and
    // onSuccess.
    if (this.queue.existenceTask != null) {
      this.queue.taskRegistry.remove(this.queue.existenceTask.getId());
    }
    // While uploading with stopReason zero, the error is charged to this item alone: it is marked
    // FAILED, finished, and reported to the upload callback.
    if ((this.queue.isUploading()) && (this.queue.stopReason == 0))
    {
      this.item.setState(DescriptionItem.DescriptionItemState.FAILED);
      this.queue.finishItem(this.item);
      if (this.queue.uploadCallback != null) {
        this.queue.uploadCallback.onError(paramException);
      }
      return false;
    }
    if (this.queue.queueCallback != null)
    {
      // A nonzero stopReason cancels any running upload and clears both task references before the
      // queue callback is told.
      if (this.queue.stopReason != 0)
      {
        if (this.queue.uploadTask != null)
        {
          this.queue.uploadTask.cancelUpload();
          UploadQueue.setUploadTask(this.queue, null);
        }
        if (this.queue.existenceTask != null) {
          UploadQueue.setExistenceTask(this.queue, null);
        }
      }
      // Passes null instead of the exception when stopReason is nonzero, so a stop is reported
      // without an error cause.
      this.queue.queueCallback.onError(this.queue.stopReason != 0 ? null : paramException);
    }
    return true;
  }
  
  @Override
  public final void onSuccess(Object paramObject)
  {
    ContentQueryResponse localResponse = (ContentQueryResponse)paramObject;
    if (this.queue.existenceTask != null) {
      this.queue.taskRegistry.remove(this.queue.existenceTask.getId());
    }
    Object[] arrayOfObject = new Object[2];
    arrayOfObject[0] = Boolean.valueOf(isCancelled());
    arrayOfObject[1] = Integer.toString(this.queue.stopReason);
    // A cancelled callback or a nonzero stopReason discards the response: the item is untouched
    // and no next step starts.
    if ((isCancelled()) || (this.queue.stopReason != 0)) {
      return;
    }
    if ((localResponse != null) && (localResponse.getLocation() == ContentQueryResponse.Location.ACCOUNT))
    {
      // The file already exists in the account.
      boolean reupload = (this.item.isManualUpload()) && (this.queue.reuploadManualItems);
      // Unless forceUpload is set or this manual item is due for reupload, the copy already in the
      // account is accepted.
      if ((!this.queue.forceUpload) && (!reupload))
      {
        String contentToken = localResponse.getContentToken();
        boolean syncEnabled = this.queue.isSyncEnabled();
        // The item is recorded as UPLOADED and finished only if it is already backed up, the queue
        // is not auto-uploading, or sync is off.
        if ((this.item.isBackedUp()) || (!this.queue.isAutoUpload()) || (!syncEnabled))
        {
          this.item.setState(DescriptionItem.DescriptionItemState.UPLOADED);
          this.queue.hashtableWrapperProvider.get().insertItem(this.item);
          // A return of -1 from addPendingItem is passed to the listener as false; any other value
          // is passed as true.
          boolean newPath = this.queue.filePathHashtableHandlerProvider.get().addPendingItem(this.item, 0) != -1;
          if (this.queue.itemStateListener != null) {
            this.queue.itemStateListener.onItemStored(this.item, newPath);
          }
          this.queue.finishItem(this.item);
        }
        if (this.queue.uploadCallback != null)
        {
          if (!TextUtils.isEmpty(contentToken)) {
            UploadQueue.insertIntoHashtable(this.queue, this.item);
          }
          this.queue.uploadCallback.onItemResult(this.queue.isAutoUpload(), this.item, contentToken);
        }
      }
      else
      {
        this.item.setContentToken(localResponse.getContentToken());
        this.item.setChecksum(localResponse.getChecksum());
        if (this.queue.uploadCallback != null) {
          this.queue.uploadCallback.onFinish();
        }
        this.queue.processNextItem();
      }
      // Runs after both branches above, so the account's content token is recorded for this item
      // either way.
      UploadQueue.setContentToken(this.queue, this.item, localResponse.getContentToken());
    }
    else if ((this.queue.isSdCardUpload()) && (this.queue.sdCardRemoved))
    {
      // With the card removed, the item fails only while uploading; the error goes to the upload
      // callback if set, else to the queue callback.
      if (this.queue.isUploading())
      {
        this.item.setState(DescriptionItem.DescriptionItemState.FAILED);
        this.queue.finishItem(this.item);
        if (this.queue.uploadCallback != null)
        {
          this.queue.uploadCallback.onError(new ModelException("err_card_not_inserted"));
        }
        else if (this.queue.queueCallback != null)
        {
          this.queue.queueCallback.onError(new ModelException("err_card_not_inserted"));
        }
      }
    }
    else
    {
      if ((localResponse != null) && (localResponse.getLocation() == ContentQueryResponse.Location.SAL))
      {
        this.item.setContentToken(localResponse.getContentToken());
        this.item.setChecksum(localResponse.getChecksum());
        UploadQueue.setContentToken(this.queue, this.item, this.item.getContentToken());
      }
      if (this.queue.uploadCallback != null) {
        this.queue.uploadCallback.onFinish();
      }
      // Every remaining case, a null response included, starts the upload with the item's file
      // size.
      this.queue.startUpload(this.item.getFileSize());
    }
  }
}
