/*
 * Receives the result of a permission check for an UploadQueue and either forwards it or starts
 * processing. A ModelException with code err_cannot_login goes to permissionCallback when one is
 * set; any other error goes to errorCallback. A true result with a non-empty item queue marks
 * permission as granted, notifies the start, clears the existence task, resets the byte counter,
 * then calls processNextItem.
 */
package com.bridato.syncdrive.android.model.transport;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;

class UploadQueue$PermissionCallback
  extends AbstractGuiCallback
{
  final UploadQueue queue;

  private UploadQueue$PermissionCallback(UploadQueue paramUploadQueue)
  {
    this.queue = paramUploadQueue;
  }

  /**
   * The byte argument is ignored; this constructor only delegates to the private one.
   */
  UploadQueue$PermissionCallback(UploadQueue paramUploadQueue, byte paramByte)
  {
    this(paramUploadQueue);
  }
  
  @Override
  public final boolean onError(Exception paramException)
  {
    if (((paramException instanceof ModelException)) && ("err_cannot_login".equals(((ModelException)paramException).getCode())) && (this.queue.permissionCallback != null)) {
      return this.queue.permissionCallback.onError(paramException);
    }
    if (this.queue.errorCallback != null) {
      return this.queue.errorCallback.onError(paramException);
    }
    return false;
  }
  
  @Override
  public final void onSuccess(Object paramObject)
  {
    Boolean localBoolean = (Boolean)paramObject;
    // A false result is forwarded to permissionCallback when one is set; a true result with an
    // empty queue is reported there as an error.
    if ((this.queue.permissionCallback != null) && (!localBoolean.booleanValue())) {
      this.queue.permissionCallback.onSuccess(localBoolean);
    }
    else if (localBoolean.booleanValue())
    {
      if (this.queue.itemQueue.peek() == null)
      {
        if (this.queue.permissionCallback != null) {
          this.queue.permissionCallback.onError(new NullPointerException("empty item"));
        }
      }
      else
      {
        this.queue.permissionGranted.set(true);
        this.queue.queueNotifier.onStarted();
        UploadQueue.setExistenceTask(this.queue, null);
        this.queue.lastBytesTransferred = 0L;
        this.queue.processNextItem();
      }
    }
  }
}
