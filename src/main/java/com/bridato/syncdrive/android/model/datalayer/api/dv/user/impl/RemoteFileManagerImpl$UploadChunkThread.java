/*
 * Worker thread that owns one file handle and one content manager for the chunk tasks it runs. The
 * constructor opens the file and creates the content manager. If the file cannot be opened, both
 * stay null and the error is only logged, so tasks see a null channel. After the wrapped runnable
 * returns, run closes the stream and channel. interrupt cancels the content manager before the
 * normal interrupt, so a transfer in progress is stopped as well as the thread flag being set.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl;

import android.content.Context;

import com.bridato.syncdrive.android.model.datalayer.api.dv.user.ContentManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.ContentManagerFactory;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.TransportCallback;
import com.minonia.auth.AuthenticationManager;
import com.minonia.storage.file.Status;
import com.minonia.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class RemoteFileManagerImpl$UploadChunkThread extends Thread
{
  private final Log log;

  public RemoteFileManagerImpl$UploadChunkThread(Runnable runnable, String name, Context paramContext, Log paramLog, AuthenticationManager paramAuthenticationManager, ContentManagerFactory paramContentManagerFactory, TransportCallback paramTransportCallback, String paramString, long paramLong, Status paramStatus, int paramInt)
  {
    super(runnable, name);
    this.log = paramLog;
    this.context = paramContext;
    this.authenticationManager = paramAuthenticationManager;
    this.callback = paramTransportCallback;
    this.filePath = paramString;
    this.totalBytes = paramLong;
    this.status = paramStatus;
    this.chunkSize = paramInt;
    try
    {
      // Each thread opens its own stream, so chunk tasks on different threads read through
      // separate channels.
      this.fileInputStream = new FileInputStream(paramString);
      this.fileChannel = this.fileInputStream.getChannel();
      // Created only after the file opens; a FileNotFoundException skips this too, leaving
      // contentManager null.
      this.contentManager = paramContentManagerFactory.create(this.callback);
    }
    catch (FileNotFoundException e)
    {
      Object[] arrayOfObject = new Object[2];
      arrayOfObject[0] = getName();
      arrayOfObject[1] = paramString;
      this.log.e("UploadChunkThread", String.format("%s: cannot open file %s", arrayOfObject), e);
    }
  }

  private final TransportCallback callback;
  private final String filePath;
  private final long totalBytes;
  private final Context context;
  private FileChannel fileChannel;
  private final Status status;
  private final int chunkSize;
  private FileInputStream fileInputStream;
  private final AuthenticationManager authenticationManager;
  private ContentManager contentManager;

  @Override
  public void interrupt()
  {
    // Null when construction failed to open the file.
    if (this.contentManager != null)
      this.contentManager.cancel();
    super.interrupt();
  }

  @Override
  public void run()
  {
    Object[] arrayOfObject = new Object[1];
    arrayOfObject[0] = getName();
    // Runs the runnable given to the constructor; the cleanup below follows once it returns.
    super.run();
    arrayOfObject = new Object[1];
    arrayOfObject[0] = getName();
    if (this.fileInputStream != null)
      try
      {
        // Close failures are ignored; closing the stream also closes the channel obtained from it,
        // so the later channel close does nothing when this one succeeds.
        this.fileInputStream.close();
        arrayOfObject = new Object[1];
        arrayOfObject[0] = getName();
      }
      catch (IOException localIOException1)
      {
      }
    if (this.fileChannel != null)
      try
      {
        this.fileChannel.close();
        arrayOfObject = new Object[1];
        arrayOfObject[0] = getName();
      }
      catch (IOException localIOException2)
      {
      }
  }

  public final TransportCallback getCallback()
  {
    return this.callback;
  }

  public final String getFilePath()
  {
    return this.filePath;
  }

  public final long getTotalBytes()
  {
    return this.totalBytes;
  }

  public final FileChannel getFileChannel()
  {
    return this.fileChannel;
  }

  public final ContentManager getContentManager()
  {
    return this.contentManager;
  }

  public final int getChunkSize()
  {
    return this.chunkSize;
  }
}
