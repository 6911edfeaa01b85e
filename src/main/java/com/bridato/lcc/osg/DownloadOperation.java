/*
 * Downloads one content item into a local file. run refuses a file that already exists, then
 * builds a Content REST operation from the factory's default server, device id and session id, and
 * runs it. The anonymous callback copies the response body to the file chunk by chunk, reports
 * progress after each chunk, and reports success once the streams are closed; REST errors go
 * through factory.handleError. A failure while copying is stored and reported by run after the
 * operation returns, and cancelled is checked before the request and between chunks.
 */
package com.bridato.lcc.osg;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.osg.user.useruid.objects.ct.contenttoken.Content;
import com.bridato.lcc.platform.BufferedInputStreamFactory;
import com.bridato.lcc.platform.BufferedOutputStreamFactory;
import com.bridato.lcc.platform.FileFactory;
import com.bridato.lcc.platform.FileStreamFactory;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.lcc.platform.Log;
import com.bridato.lcc.platform.Platform;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DownloadOperation
  implements LCCOperation
{
  private static int maxRetries = 110;

  String path;
  int bufferSize;
  OSGOperationFactory factory;
  /**
   * Volatile so that a value written from another thread is seen by the copy loop; run resets it
   * to false when it starts.
   */
  volatile boolean cancelled;
  LCCCallback callback;
  private boolean overwrite;
  /**
   * Running total of bytes written, passed as the first argument of onProgress.
   */
  long bytesDownloaded;
  /**
   * Stays -1 when the response has no parsable Content-Length, and onProgress then receives -1 as
   * the total.
   */
  long totalLength;
  private RESTOperation operation;
  private Object payload;
  private String contentId;
  private HttpUtils httpUtils;
    Log log;
  FileStreamFactory fileStreamFactory;
  BufferedInputStreamFactory inputStreamFactory;
    FileFactory fileFactory;
    BufferedOutputStreamFactory outputStreamFactory;
    private RESTDispatcher dispatcher;

  DownloadOperation(OSGOperationFactory factory, String contentId, String path, int bufferSize, Object payload, LCCCallback callback, RESTDispatcher dispatcher, HttpUtils httpUtils, Platform platform)
  {
    this.cancelled = false;
    this.totalLength = -1L;
    this.factory = factory;
    this.contentId = contentId;
    this.path = path;
    this.bufferSize = bufferSize;
    this.payload = payload;
    this.callback = callback;
    this.dispatcher = dispatcher;
    this.httpUtils = httpUtils;
    this.fileStreamFactory = platform.getFileStreamFactory();
      this.fileFactory = platform.getFileFactory();
      this.outputStreamFactory=platform.getBufferedOutputStreamFactory();
      this.inputStreamFactory=platform.getBufferedInputStreamFactory();
      this.log=platform.getLog();
    this.overwrite = false;
  }

  @Override
  public void run()
  {
    this.cancelled = false;
    try
    {
      // With overwrite false, as the constructor sets it, an existing target file ends the run
      // with an IllegalStateException before any request is made.
      if ((!this.overwrite) && (fileExists(this.path)))
        this.callback.onError(new IllegalStateException(this.path + " already exists"));
      else if (!this.cancelled)
      {
        // holds a failure raised while the response was being written to the file
        final Throwable[] exception = { null };
        // Failures inside the callback's onSuccess are caught there and kept in exception rather
        // than thrown to this method.
        this.operation = new Content(this.dispatcher, this.httpUtils, this.factory.getDefaultServer(), null, null, this.contentId, this.factory.getDeviceId()).createOperation(false, this.payload, new RESTCallback()
        {
          @Override
          public final void onSuccess(RESTResponse response)
          {
            try
            {
              InputStream content = null;
              BufferedOutputStream outputStream = null;
              BufferedInputStream in = null;
              try
              {
                // The length is read only while totalLength is still -1. Long.parseLong throws
                // NumberFormatException for a missing (null) or non-numeric header, and that
                // exception is logged and leaves -1.
                if (DownloadOperation.this.totalLength == -1L)
                {
                  KeyValuePair[] headers = response.getHeaders();
                  String contentLength = OSGOperationFactory.findHeader(headers, "Content-Length");
                  try
                  {
                    DownloadOperation.this.totalLength = Long.parseLong(contentLength);
                  }
                  catch (NumberFormatException nfe)
                  {
                      DownloadOperation.this.log.logError("DownloadOperation", nfe.getMessage(), nfe);
                  }
                }
                content = response.getInputStream();
                  DownloadOperation.this.log.debug("DownloadOperation", "downloadOnSuccess start downloading; content-length: " + String.valueOf(DownloadOperation.this.totalLength));
                byte[] buffer = new byte[DownloadOperation.this.bufferSize];
                  // Both stream buffers are sized by inputStreamFactory.getByteCount(buffer), and
                  // so is each read below.
                  outputStream = DownloadOperation.this.outputStreamFactory.createBufferedOutputStream(DownloadOperation.this.fileStreamFactory.openFileOutputStream(DownloadOperation.this.fileFactory.getFile(DownloadOperation.this.path).toJavaFile()), DownloadOperation.this.inputStreamFactory.getByteCount(buffer));
                  in = DownloadOperation.this.inputStreamFactory.createBufferedInputStream(content, DownloadOperation.this.inputStreamFactory.getByteCount(buffer));
                while (true)
                {
                  // Example for a 10000-byte body where reads return 4096, 4096 and 1808 bytes:
                  // onProgress gets 4096, 8192 and 10000, each with total 10000, and then -1 ends
                  // the loop.
                  int n = in.read(buffer, 0, DownloadOperation.this.inputStreamFactory.getByteCount(buffer));
                  if (n == -1)
                  {
                      break;
                  }
                  // Returning on cancel still runs the finally block, so the streams close, but
                  // onSuccess is not called.
                  if (DownloadOperation.this.cancelled)
                  {
                    return;
                  }
                  outputStream.write(buffer, 0, n);
                  DownloadOperation.this.bytesDownloaded = (n + DownloadOperation.this.bytesDownloaded);
                  // Checked again after the write so that a cancel during the write suppresses the
                  // progress report.
                  if (DownloadOperation.this.cancelled)
                  {
                    return;
                  }
                  DownloadOperation.this.callback.onProgress(DownloadOperation.this.bytesDownloaded, DownloadOperation.this.totalLength);
                }
              }
              finally
              {
                // Each stream is closed in its own try, so a failed close is logged without
                // skipping the others.
                if (content != null)
                  try
                  {
                    content.close();
                  }
                  catch (IOException ioe)
                  {
                      DownloadOperation.this.log.logError("DownloadOperation", ioe.getMessage(), ioe);
                  }
                if (in != null)
                  try
                  {
                    in.close();
                  }
                  catch (IOException e) 
                  {
                      DownloadOperation.this.log.logError("DownloadOperation", e.getMessage(), e);
                  }
                if (outputStream != null)
                  try
                  {
                    outputStream.close();
                  }
                  catch (IOException e) 
                  {
                      DownloadOperation.this.log.logError("DownloadOperation", e.getMessage(), e);
                  }
                  DownloadOperation.this.log.debug("DownloadOperation", "downloadOnSuccess download finished");
              }
              // Success carries only the status code and headers, with no body object.
              if (!DownloadOperation.this.cancelled)
                DownloadOperation.this.callback.onSuccess(new LCCResponse(response.getStatusCode(), response.getHeaders(), null, null));
            }
            catch (Throwable t)
            {
              exception[0] = t;
            }
          }

          @Override
          public final void onError(Throwable thr)
          {
            // The factory decodes error responses and may parse an error body before it calls
            // callback.onError.
            DownloadOperation.this.factory.handleError(thr, DownloadOperation.this.callback);
          }
        }
        , this.factory.getSessionId(), null, "*/*");
        this.operation.run();
        // Only a failure stored by the time operation.run returns is reported, and none is
        // reported after a cancel.
        if ((!this.cancelled) && (exception[0] != null))
          this.callback.onError(exception[0]);
      }
    }
    catch (Throwable t)
    {
      // Failures from the file check, or from building or running the operation, are mapped by
      // ThrowableMapper before they are reported.
      this.callback.onError(ThrowableMapper.map(t));
    }
  }

  /**
   * Tests existence by opening and closing an input stream; only an IOException counts as absent,
   * and other exceptions reach the catch in run.
   */
  private boolean fileExists(String path)
  {
    boolean ret;
    try
    {
      this.fileStreamFactory.openInputStream(path).close();
      ret = true;
    }
    catch (IOException notExists)
    {
      ret = false;
    }
    return ret;
  }
}
