/*
 * Rebuilds a saved upload status from stored progress rows so the upload can resume. processRow
 * collects type 1 header bytes, type 2 status bytes and every type-100 chunk row. finish then
 * deserializes the status and puts each chunk's token into its token map by chunk index. getResult
 * is null unless header, status and at least one chunk row were read, the status has a token map,
 * and no IOException occurred.
 */
package com.bridato.syncdrive.android.model.transport;

import com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.RemoteFileManagerImpl$UploadStatus;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.TransportCallback;
import com.minonia.android.transport.queueprogress.QueueProgressStorage$DataProcessor;

import java.io.IOException;
import java.util.ArrayList;

class UploadQueue$UploadStatusReader
  implements QueueProgressStorage$DataProcessor
{
  final UploadQueue queue;
  private RemoteFileManagerImpl$UploadStatus uploadStatus = null;
  private byte[] headerBytes = null;
  private byte[] statusBytes = null;
  private final ArrayList<byte[]> chunkData = new ArrayList();
  
  UploadQueue$UploadStatusReader(UploadQueue paramUploadQueue)
  {
    this.queue = paramUploadQueue;
  }
  
  @Override
  public final Object getResult()
  {
    return this.uploadStatus;
  }
  
  @Override
  public final boolean processRow(int paramInt1, int paramInt2, byte[] paramArrayOfByte)
  {
    switch (paramInt1)
    {
    default: 
      return true;
    case 1: 
      this.headerBytes = paramArrayOfByte;
      return true;
    case 2: 
      this.statusBytes = paramArrayOfByte;
      return true;
    case 100: 
      // serialized chunk reference
      this.chunkData.add(paramArrayOfByte);
      return true;
    }
  }
  
  @Override
  public final void finish()
  {
    if ((this.headerBytes != null) && (this.statusBytes != null) && (!this.chunkData.isEmpty())) {
      try
      {
        RemoteFileManagerImpl$UploadStatus localStatus = (RemoteFileManagerImpl$UploadStatus)UploadQueue.deserialize(this.statusBytes);
        // A status without a token map yields no result, since restored tokens would have nowhere
        // to go.
        if (localStatus.getTokens() != null)
        {
          int numOfChunks = localStatus.getNumOfChunks();
          int[] chunkStatus;
          // With zero chunks the tokens are still restored, but this method sets no chunk status
          // array.
          if (numOfChunks > 0) {
            chunkStatus = new int[numOfChunks];
          } else {
            chunkStatus = null;
          }
          int i = this.chunkData.size();
          (new Object[1])[0] = Integer.valueOf(i);
          // Walks the list from last to first so that remove(i) never shifts an entry still to be
          // read; with 3 rows it reads 2, 1, 0 and leaves the list empty.
          for (i -= 1; i >= 0; i--)
          {
            TransportCallback.ChunkRef localChunkRef = (TransportCallback.ChunkRef)UploadQueue.deserialize(this.chunkData.get(i));
            int index = localChunkRef.getIndex();
            String token = localChunkRef.getToken();
            localStatus.getTokens().put(index, token);
            this.chunkData.remove(i);
            if (chunkStatus != null) {
              // status 3 for a chunk whose token was restored
              chunkStatus[index] = 3;
            }
            Object[] arrayOfObject = { Integer.valueOf(index), token };
          }
          if (chunkStatus != null) {
            localStatus.setChunkStatus(chunkStatus);
          }
          this.uploadStatus = localStatus;
        }
      }
      catch (IOException localIOException) {}
    }
  }
}
