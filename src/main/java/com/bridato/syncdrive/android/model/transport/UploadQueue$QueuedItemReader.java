/*
 * Reads stored progress rows and rebuilds a DescriptionItem from them. processRow keeps row type 1
 * as header bytes and type 2 as status bytes, and ends reading at the first type-100 row. finish
 * deserializes the header into the item only when all three were seen. getResult returns that
 * item, or null if any row was missing or deserializing threw an IOException.
 */
package com.bridato.syncdrive.android.model.transport;

import com.minonia.android.transport.queueprogress.QueueProgressStorage$DataProcessor;
import com.minonia.containers.DescriptionItem;

import java.io.IOException;

class UploadQueue$QueuedItemReader
  implements QueueProgressStorage$DataProcessor
{
  final UploadQueue queue;
  private DescriptionItem item = null;
  private byte[] headerBytes = null;
  private byte[] statusBytes = null;
  private boolean chunkReceived = false;
  
  UploadQueue$QueuedItemReader(UploadQueue paramUploadQueue)
  {
    this.queue = paramUploadQueue;
  }
  
  @Override
  public final Object getResult()
  {
    (new Object[1])[0] = this.item;
    return this.item;
  }
  
  @Override
  public final boolean processRow(int paramInt1, int paramInt2, byte[] paramArrayOfByte)
  {
    Object[] arrayOfObject = { Integer.valueOf(paramInt1), Integer.valueOf(paramInt2) };
    switch (paramInt1)
    {
    default: 
      // Unknown row types are skipped and reading continues.
      return true;
    case 1: 
      this.headerBytes = paramArrayOfByte;
      return true;
    case 2: 
      this.statusBytes = paramArrayOfByte;
      return true;
    case 100: 
      // first chunk row reached; no more rows are needed
      this.chunkReceived = true;
      return false;
    }
  }
  
  @Override
  public final void finish()
  {
    if ((this.headerBytes != null) && (this.statusBytes != null) && (this.chunkReceived)) {
      try
      {
        this.item = ((DescriptionItem)UploadQueue.deserialize(this.headerBytes));
        Object[] arrayOfObject = new Object[1];
        arrayOfObject[0] = this.item;
      }
      catch (IOException localIOException) {}
    }
  }
}
