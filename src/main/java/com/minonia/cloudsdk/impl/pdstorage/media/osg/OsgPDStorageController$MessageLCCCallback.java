package com.minonia.cloudsdk.impl.pdstorage.media.osg;

import com.bridato.lcc.LCCResponse;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.operations.DownloadOperation$DownloadLCCCallback;

/**
 * Keeps only the last response and the last error. Progress events are ignored. runLccOperation
 * reads both fields after operation.run() returns.
 */
public class OsgPDStorageController$MessageLCCCallback implements DownloadOperation$DownloadLCCCallback
{
  protected Throwable error;
  protected LCCResponse response;

  @Override
  public void onDownloadProgress(long current, long total, LCCResponse downloadResponse)
  {
  }

  @Override
  public void onError(Throwable error)
  {
    this.error = error;
  }

  @Override
  public void onProgress(long current, long total)
  {
  }

  @Override
  public void onResponse(LCCResponse response)
  {
    this.response = response;
  }
}
