/*
 * Thread factory for chunk uploads; every thread it builds is an UploadChunkThread sharing one
 * file path, size, chunk size, callback and content manager factory. Each new thread is named,
 * forced non-daemon at normal priority, and remembered through a weak reference. abortAll and
 * resumeAll walk those references and suspend or resume every live thread's content manager,
 * pruning entries whose threads have been garbage collected. Both thread creation and the walk
 * lock the thread list's own monitor.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl;

import android.content.Context;

import com.bridato.syncdrive.android.model.datalayer.api.dv.user.ContentManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.ContentManagerFactory;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.TransportCallback;
import com.minonia.auth.AuthenticationManager;
import com.minonia.storage.file.Status;
import com.minonia.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class RemoteFileManagerImpl$UploadChunkThreadFactory
  implements ThreadFactory
{
  /**
   * Static, so pool numbers increase across all factories in the process; each factory takes one
   * value at construction.
   */
  private static final AtomicInteger poolCounter = new AtomicInteger(1);
  private final String namePrefix;
  private final Context context;
  private final Log log;

  RemoteFileManagerImpl$UploadChunkThreadFactory(Context paramContext, Log paramLog, AuthenticationManager paramAuthenticationManager, ContentManagerFactory paramContentManagerFactory, TransportCallback paramTransportCallback, String paramString, long paramLong, Status paramStatus, int paramInt)
  {
    this.context = paramContext;
    this.log = paramLog;
    this.authenticationManager = paramAuthenticationManager;
    this.contentManagerFactory = paramContentManagerFactory;
    this.callback = paramTransportCallback;
    this.filePath = paramString;
    this.totalBytes = paramLong;
    this.status = paramStatus;
    this.chunkSize = paramInt;
    // The first factory gets "chunk-upload-pool-1-thread-", and threadNumber numbers its threads
    // from 1, e.g. "chunk-upload-pool-1-thread-1".
    this.namePrefix = ("chunk-upload-pool-" + poolCounter.getAndIncrement() + "-thread-");
  }

  private void applyToContentManagers(boolean abort)
  {
    synchronized(this.threads)
    {
      int index;
      Thread localThread;
      // Walking backwards lets remove(index) drop a dead entry without shifting the entries still
      // to be visited.
      for (index = this.threads.size() - 1; index >= 0; index--)
      {
        WeakReference<Thread> localWeakReference = this.threads.get(index);
        localThread = localWeakReference.get();
        // drop references to threads that have already been collected
        if (localThread == null)
          this.threads.remove(index);
        else {
          // Only newThread adds to this list, so each live entry is an UploadChunkThread.
          ContentManager localContentManager = ((RemoteFileManagerImpl$UploadChunkThread)localThread).getContentManager();
          // A thread whose file failed to open has no content manager and is skipped.
          if (localContentManager != null)
            if (abort)
              localContentManager.suspend();
            else
              localContentManager.resume();
        }
      }
    }
  }

  private final TransportCallback callback;
  private final String filePath;
  private final long totalBytes;
  /**
   * Per-factory sequence used as the thread-name suffix.
   */
  private final AtomicInteger threadNumber = new AtomicInteger(1);
  private final ContentManagerFactory contentManagerFactory;
  private final AuthenticationManager authenticationManager;
  private final Status status;
  /**
   * Weak references keep this list from holding finished threads alive; dead entries are pruned
   * only during abortAll or resumeAll.
   */
  private final ArrayList<WeakReference<Thread>> threads = new ArrayList<>();
  private final int chunkSize;

  @Override
  public Thread newThread(Runnable runnable)
  {
    synchronized(this.threads)
    {
      RemoteFileManagerImpl$UploadChunkThread localUploadChunkThread =
          new RemoteFileManagerImpl$UploadChunkThread(
              runnable,
              this.namePrefix + this.threadNumber.getAndIncrement(),
              this.context,
              this.log,
              this.authenticationManager,
              this.contentManagerFactory,
              this.callback,
              this.filePath,
              this.totalBytes,
              this.status,
              this.chunkSize);
      // A new thread inherits daemon status and priority from the thread creating it, so both are
      // reset; 5 is the normal thread priority.
      if (localUploadChunkThread.isDaemon())
        localUploadChunkThread.setDaemon(false);
      if (localUploadChunkThread.getPriority() != 5)
        localUploadChunkThread.setPriority(5);

      WeakReference<Thread> localWeakReference = new WeakReference<Thread>(localUploadChunkThread);
      this.threads.add(localWeakReference);
      return localUploadChunkThread;
    }
  }

  /**
   * Suspends rather than cancels the transfers of threads alive now; threads created later are not
   * affected.
   */
  public final void abortAll()
  {
    applyToContentManagers(true);
  }

  public final void resumeAll()
  {
    applyToContentManagers(false);
  }
}
