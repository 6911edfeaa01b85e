/*
 * Downloads one content item by id into a local file and can resume a partial download. Resuming
 * uses a Range request that starts at the saved byte offset. serialize() and the byte-array
 * constructor save and restore contentId, localPath, bufferSize, totalLength and offset, in that
 * order. run() builds a Content request and runs it. Its success handler calls writeResponse(),
 * which either appends the body to localPath or, in delegate mode, hands the response stream to
 * the callback. cancel() sets a volatile flag that run() and the copy loop check between steps.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg.operations;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.platform.FileStreamFactory;
import com.bridato.lcc.platform.Log;
import com.bridato.lcc.platform.Platform;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResponse;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.ProgressPercent;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.user.useruid.objects.ct.contenttoken.Content;
import com.minonia.cloudsdk.utils.perf.PerformanceMeter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Operation to download a file from OSG.
 */
public class DownloadOperation implements LCCOperation {
    private static final String TAG = "DownloadOperation";

    final DownloadLCCCallback callback;

    private RESTOperation restOperation;
    /**
     * Written by cancel(), possibly from another thread, and polled by run() and by the copy loop
     * in writeResponse().
     */
    volatile boolean cancelled = false;
    /**
     * -1 means the size is not known yet; writeResponse() fills it from Content-Length on the
     * first response, and serialize() saves it.
     */
    private long totalLength = -1;

    /**
     * Number of content bytes already handled; it is the start of the Range header and is saved by
     * serialize().
     */
    private long offset;

    public interface DownloadLCCCallback extends LCCCallback
    {
        public void onDownloadProgress(long bytesRead, long totalBytes, LCCResponse response);
    }

    final OSGOperationFactory factory;

    private final String contentId;
    private final String localPath;
    private final int bufferSize;
    private final Object tag;

    private final RESTDispatcher dispatcher;
    private final HttpUtils httpUtils;
    private final FileStreamFactory fileStreamFactory;

    /**
     * When true, run() skips the already-exists check so bytes can be appended to a partial file.
     */
    private boolean resumed;

    private final Log log;

    protected PerformanceMeter performanceMeter;

    /**
     * When true, the response stream goes to onDownloadProgress instead of being written to
     * localPath.
     */
    protected boolean delegateToCallback = false;

    DownloadOperation(OSGOperationFactory factory,
                      String contentId,
                      String localPath,
                      int bufferSize,
                      Object tag,
                      DownloadLCCCallback callback,
                      RESTDispatcher dispatcher,
                      HttpUtils httpUtils, Platform platform, boolean delegateToCallback)
    {
        this.factory = factory;
        this.contentId = contentId;
        this.localPath = localPath;
        this.bufferSize = bufferSize;
        this.tag = tag;
        this.callback = callback;
        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;
        this.fileStreamFactory = platform.getFileStreamFactory();
        this.log = platform.getLog();
        this.delegateToCallback = delegateToCallback;
        this.resumed = false;
    }

    /**
     * Reads the fields in exactly the order serialize() writes them. delegateToCallback keeps its
     * default of false, and performanceMeter must be set again before run().
     */
    DownloadOperation(OSGOperationFactory factory,
                      byte[] state,
                      Object tag,
                      DownloadLCCCallback callback,
                      RESTDispatcher dispatcher,
                      HttpUtils httpUtils, Platform platform)
        throws IOException
    {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(state));
        this.factory = factory;
        // Read the saved state
        this.contentId = readNullableUTF(in);
        this.localPath = readNullableUTF(in);
        this.bufferSize = in.readInt();
        this.totalLength = in.readLong();
        this.offset = in.readLong();
        this.tag = tag;
        this.callback = callback;
        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;
        this.fileStreamFactory = platform.getFileStreamFactory();
        this.log = platform.getLog();
        this.resumed = true;
    }

    /**
     * Tag, callback and delegate mode are not saved; the caller supplies them again when
     * restoring.
     */
    public final byte[] serialize() throws IOException
    {
        ByteArrayOutputStream stateOut = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(stateOut);

        writeNullableUTF(out, contentId);
        writeNullableUTF(out, localPath);

        out.writeInt(bufferSize);
        out.writeLong(totalLength);
        out.writeLong(offset);
        out.flush();

        return stateOut.toByteArray();
    }

    public final void setPerformanceMeter(PerformanceMeter meter)
    {
        performanceMeter = meter;
    }

    @Override
    public void run()
    {

        // A run after a cancel counts as a resume, so the partial file left by the earlier run
        // doesn't fail the already-exists check.
        if (cancelled)
            resumed = true;

        cancelled = false;

        try
        {
            // Make sure we don't overwrite an existing file
            if (!resumed && fileExists(localPath))
            {
                callback.onError(new IllegalStateException(
                    localPath + " already exists"));
                return;
            }

            // Check if we've been cancelled
            if (cancelled)
                return;

            // A one-element array lets the anonymous callback pass an exception back to run(),
            // which reports it after restOperation.run() returns.
            final Throwable[] error = { null };

            String range = null;
            // For example, offset 1000 and totalLength 5000 give "bytes=1000-4999". With an
            // unknown total (-1) this is "bytes=1000-". Offset 0 sends no Range header at all.
            if (offset > 0)
            {
            range = "bytes=" + offset + "-";
            if (totalLength > 0)
                range += (totalLength - 1);
            }

            Content ct = new Content(dispatcher,
                                   httpUtils,
                                   factory.getDefaultServer(),
                                   null,
                                   null,
                                   contentId, factory.getClientVersion());
            // The operation is kept so cancel() can abort the request.
            restOperation = ct.fetchRange(false, tag, new RESTCallback() {
                @Override
                public void onError(Throwable t)
                {
                    // REST failures go through the factory's mapping, which reports nothing for a
                    // 401 without a JSON body.
                    factory.handleError(t, callback);
                }

                @Override
                public void onSuccess(RESTResponse response)
                {
                    // writeResponse() exceptions are stored in error[0] instead of being thrown,
                    // so run() reports them through callback.onError().
                    long written;
                    try
                    {
                        written = writeResponse(response);
                        performanceMeter.endMeasure(written);
                        performanceMeter.flush();
                        // Should only notify if the operation is not cancelled
                        if (!cancelled)
                            callback.onSuccess(
                                new LCCResponse(response.getStatusCode(),
                                                response.getHeaders(),
                                                null,
                                                null));
                    }
                    catch (Exception e)
                    {
                        error[0] = e;
                    }
                }
            },
            factory.getSessionToken(),
            range,
            "*/*");
            // The measure starts before the request runs and ends in onSuccess with the byte
            // count, so it covers both the request and the body write.
            performanceMeter.startNamedMeasure(ct.getUri());
            restOperation.run();

            // Check if we've been cancelled
            if (cancelled)
                return;

            // Set when writing the body or notifying the callback threw inside onSuccess.
            if (error[0] != null)
            {
                callback.onError(error[0]);
            }

        }
        catch (Exception e)
        {
            callback.onError(ThrowableMapper.map(e));
        }
    }

    /**
     * Returns the byte count that goes to the performance meter: the bytes skipped or discarded at
     * the start plus every chunk read.
     */
    private long writeResponse(RESTResponse response)
        throws IOException
    {
        long c = 0;
        InputStream in = null;
        ProgressPercent percent = null;
        RandomAccessFile file = null;
        try
        {

            // Only a first response sets the total; a restored operation keeps its saved value. A
            // missing or non-numeric header throws NumberFormatException, which is logged, and the
            // total stays -1.
            if (totalLength == -1)
            {
                String contentLength = OSGOperationFactory.findHeader(
                    response.getHeaders(), "Content-Length");
                try
                {
                    totalLength = Long.parseLong(contentLength);
                }
                catch (NumberFormatException e)
                {
                    log.logError(TAG, e.getMessage(), e);
                }
            }

            if (!delegateToCallback) // take care of download
            {
                // The file is opened read-write and positioned at its end, so new bytes are
                // appended after whatever is already on disk.
                file = new RandomAccessFile(localPath, "rw");
                file.seek(file.length());
                in = response.getInputStream();
                percent = new ProgressPercent(
                CloudSDKShareObjectImpl.getInstance().getLog(),
                new ProgressPercent.IProgressListener()
                {
                    @Override
                    public void onProgress(long progress, long maxValue)
                    {
                        callback.onProgress(progress,
                                               maxValue);
                    }
                }, -1);

                // Skip data we've already downloaded
                if (response.getStatusCode() != 206)
                {
                    // partial content not supported
                    long len = offset;
                    // The returned count starts with the skipped length
                    c = len;
                    // Any status other than 206 means the server sent the whole body from byte 0.
                    // The first offset bytes are read and discarded while offset counts back up
                    // from 0. For example, a saved offset of 1000 discards 1000 bytes and ends
                    // with offset back at 1000.
                    offset = 0;
                    while (len - offset > 0)
                    {
                        long skipped = in.skip(len - offset);
                        // skip() may return 0 without being at the end of the stream. Reading one
                        // byte tells a stall apart from EOF, and -1 means the body was shorter
                        // than the saved offset.
                        if (skipped <= 0)
                        {
                            if (in.read() == -1)
                                throw new IOException("Unexpected end of stream");
                            skipped = 1;
                        }
                        offset += skipped;
                        percent.updateProgress(offset, totalLength, false);
                    }
                }
                else if (in != null)
                {
                    // Skip data we've already downloaded
                    long skip = new File(localPath).length() - offset;
                    // The file may hold more bytes than the saved offset, for example ones written
                    // after the last serialize(). For example, a 1200-byte file with offset 1000
                    // skips 200 bytes of the 206 body, and c starts at 200.
                    c = skip;
                    while (skip > 0)
                    {
                        long skipped = in.skip(skip);
                        if (skipped <= 0)
                        {
                            if (in.read() == -1)
                                throw new IOException("Unexpected end of stream");
                            skipped = 1;
                        }
                        skip -= skipped;
                    }
                }

                if (in != null)
                {
                    byte[] buffer = new byte[32768];
                    int bytesRead;
                    while ( (bytesRead = in.read(buffer)) != -1)
                    {
                        c += bytesRead;

                        // Check if we've been cancelled
                        if (cancelled)
                            return c;

                        // Because of the cancel check before the write, a chunk read after
                        // cancellation is counted in c but never written or added to offset, so
                        // offset keeps matching the file.
                        file.write(buffer, 0, bytesRead);

                        offset += bytesRead;
                        // Check if we've been cancelled
                        if (cancelled)
                            return c;

                        // Progress is reported against totalLength, which stays -1 when
                        // Content-Length couldn't be parsed.
                        percent.updateProgress(offset, totalLength, false);
                    }
                }
            } else
            {
                // In delegate mode, in stays null, so the finally block doesn't close the response
                // stream; the callback receives it open.
                callback.onDownloadProgress(offset, totalLength,
                    new LCCResponse(response.getStatusCode(),
                                    response.getHeaders(),
                                    response.getResult(),
                                    response.getInputStream()));
            }
        }
        finally
        {
            // Close failures are only logged, so an exception thrown from the try block still
            // propagates to onSuccess.
            if (file != null)
            {
                try
                {
                    file.close();
                }
                catch (IOException e)
                {
                    log.logError(TAG, e.getMessage(), e);
                }
            }

            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    log.logError(TAG, e.getMessage(), e);
                }
            }

            if (percent != null)
                percent.notifyStart();
        }

        return c;
    }

    public final void cancel()
    {
        // The flag is set first, so the copy loop and run() stop even while restOperation is still
        // null.
        cancelled = true;
        if (restOperation != null)
        {
            restOperation.cancel();
            restOperation = null;
        }
    }

    public final boolean isCancelled()
    {
        return cancelled;
    }

    /**
     * A null is written as an empty string, so an empty string also reads back as null.
     */
    private static void writeNullableUTF(DataOutputStream out,
                                         String value) throws IOException
    {
        out.writeUTF(value == null ? "" : value);
    }

    private static String readNullableUTF(DataInputStream in) throws IOException
    {
        String value = in.readUTF();
        return value.length() == 0 ? null : value;
    }

    /**
     * Existence is tested by opening the file for reading. Any IOException on open or close counts
     * as absent, including a file that exists but can't be read.
     */
    private static boolean fileExists(String path)
    {
        try {
            new FileInputStream(path).close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }
}
